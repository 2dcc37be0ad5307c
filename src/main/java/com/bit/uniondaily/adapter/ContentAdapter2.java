/*
 * Builds rows for one issue's article list, mixing in advertisements that the constructor reads
 * from the database (active "1", type "news_listing"). The constructor also configures the global
 * ImageLoader and measures the screen width, which becomes the width of each ad image. getView
 * maps each list position to an article index, loads thumbnails from the issue folder through
 * DisplayImage, and makes ad rows open FillScreen with their ad. advIndex is state shared across
 * calls and moves forward each time an ad row is drawn, so which ad a slot shows depends on the
 * order in which rows are drawn, not on the position.
 */
package com.bit.uniondaily.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bit.uniondaily.FillScreen;
import com.bit.uniondaily.R;
import com.bit.uniondaily.Util;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.object.AdvObj;
import com.bit.uniondaily.object.Article;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Article list with an advertisement row at every fifth position after the first; any mapped
 * position past the last article, and an ad row when no ad is stored, renders as an invisible row.
 */
public class ContentAdapter2 extends android.widget.BaseAdapter {

	private Context context;
	private ArrayList<Article> contentObjs;
	private ImageLoaderConfiguration config;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private String issue_name;
	private File cacheDir;
	private Dao<AdvObj, ?> advDao;
	/**
	 * Stays null if the database query throws.
	 */
	private ArrayList<AdvObj> advlist;
	/**
	 * Index of the next ad to show; getView sets it back to 0 once it reaches the list size.
	 */
	private int advIndex=0;
	private Point size;
	private Display display;

	public ContentAdapter2(Context context, ArrayList<Article> contentObjs,
			String issue_name) {
		super();
		this.context = context;
		this.contentObjs = contentObjs;
		this.issue_name = issue_name;
		try {
			advDao = new DatabaseManager(context)
					.getDao(AdvObj.class);
			advlist = (ArrayList<AdvObj>) advDao
					.queryBuilder().where().eq("active", "1").and()
					.eq("type", "news_listing").query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		imageLoader = ImageLoader.getInstance();

		cacheDir = new File("/data/data/com.bit.uniondaily/cache");

		// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();

		// Memory cache entries are capped at 480x800, and the disc cache under cacheDir has no
		// size limit; HashCodeFileNameGenerator names the cached files.
		config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.enableLogging()
				.build();
		imageLoader.init(config);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		size = new Point();
		display = wm.getDefaultDisplay();
		// size.x is the screen width in pixels and is used as the width of ad images.
		display.getSize(size);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View mConvertView, ViewGroup parent) {
		View rowView = null;
		// every fifth row (except the first) shows an advertisement
		if (position != 0 && position % 5 == 0) {
			// Wraps back to the first ad; with 2 ads, drawing positions 5, 10 and 15 in that order
			// shows ads 0, 1, 0.
			if (advlist.size() <= advIndex) {
				advIndex = 0;
			}
			// With no stored ads the slot still exists in getCount, so it is filled with an
			// invisible row of article height.
			if (advlist.isEmpty()) {
				return invisibleRow();
			}

			final AdvObj advObj = advlist.get(advIndex);

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.adv_item, null);

			Log.e("imageurl", rowView.getWidth()+"xx"+rowView.getHeight());
			// The image is resized to the full screen width by 120 px; the cast assumes the root
			// of adv_item is an ImageView.
			Picasso.with(context).load(advObj.getSmallImage())
			.resize(size.x, 120)
			.placeholder(R.drawable.default_img)
			.error(R.drawable.default_img)
			.into((ImageView) rowView);
			advIndex++;
			
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context,FillScreen.class);
					it.putExtra("adv", advObj);
					// Without this flag, startActivity fails when the context is not an Activity.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					context.startActivity(it);
				}
			});
			
		} else {
			// Removes the number of ad slots before this position: position 7 maps to 7 - 1 = 6
			// and position 11 maps to 11 - 2 = 9.
			int myPosition = position - position / 5;
			try {

				// An index past the end throws here and falls to the catch, which returns an
				// invisible row.
				final Article contentObj = contentObjs.get(myPosition);

				// A new holder is made on every call and is not stored on the row; the article
				// itself is set as the tag on both child views.
				ViewHolder holder;
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.content_list_item_layout,
						null);
				holder = new ViewHolder();
				holder.article_name = (TextView) rowView
						.findViewById(R.id.item_name_tv);
				holder.thumb_iv = (ImageView) rowView
						.findViewById(R.id.item_thumb_iv);
				holder.article_name.setTag(contentObj);
				holder.thumb_iv.setTag(contentObj);
				
				
				holder.article_name.setTypeface(Util.mm(context));
				holder.article_name.setText(contentObj.getArti_title());
				DisplayImage(contentObj.getArti_thumb(), holder.thumb_iv);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building the row, such as an out-of-range index, replaces it
				// with an invisible placeholder.
				rowView = invisibleRow();
			}

		}
		return rowView;
	}

	/** An article row kept invisible, so the slot keeps its height. */
	private View invisibleRow() {
		// The article layout is used even for empty ad slots, so every placeholder has the height
		// of an article row.
		View rowView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.content_list_item_layout, null);
		rowView.setVisibility(View.INVISIBLE);
		return rowView;
	}

	class ViewHolder {
		TextView article_name;
		ImageView thumb_iv;
	}

	@Override
	public int getCount() {
		int articleRows = contentObjs.size();
		// One ad slot per four articles: 8 articles give 8 + 2 = 10 rows with ads at positions 5
		// and 10, but position 9 maps to index 8, which is past the last article and renders
		// invisible.
		int adRows = articleRows / 4;

		return articleRows + adRows;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry their article as view tags; getItem and getItemId return fixed values.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Looks for the image under issues/<issue_name>/<image_name>. If the file is missing, only the
	 * background is set to the default image, and the ImageView's drawable is left unchanged.
	 */
	public void DisplayImage(String image_name, ImageView thumb_iv) {

		String thumb_file = "/data/data/com.bit.uniondaily/issues/" + issue_name + "/"
				+ image_name;

		File file = new File(thumb_file);

		if (file.exists()) {
			Picasso.with(context).load(file)
			.placeholder(R.drawable.default_img)
			.error(R.drawable.default_img)
			.into(thumb_iv);
		} else {
		 thumb_iv.setBackgroundResource(R.drawable.default_img);
		}
	}

}
