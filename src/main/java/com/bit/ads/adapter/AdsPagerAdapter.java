/*
 * Shows one ad per pager page as an ImageView stretched to fill the page. ImageLoader loads each
 * image from the ad's photo URL, and a tap opens the ad's link URL with a view intent.
 * instantiateItem creates and attaches each page, and destroyItem detaches it. The page's view is
 * also the key that isViewFromObject compares against.
 */
package com.bit.ads.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bit.ads.object.Ads;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** One ImageView per ad; the image comes through ImageLoader, a tap opens the ad's link. */
public class AdsPagerAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * The list is held by reference, so whoever changes it must tell the pager afterwards, or
	 * getCount and the shown pages disagree.
	 */
	private ArrayList<Ads> objects;

	public AdsPagerAdapter(Context c, ArrayList<Ads> objects) {
		this.mContext = c;
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the key, so a plain identity check is
		// enough here.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Ads ads = objects.get(position);
		ImageView img = new ImageView(mContext);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(ads.photo_url, img);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ads.link_url));
				// mContext need not be an Activity, and starting an activity from a non-Activity
				// context requires NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		// The view must be in the container before it is returned as the key, or the pager has
		// nothing to show for that position.
		container.addView(img);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
