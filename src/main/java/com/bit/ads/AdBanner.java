/*
 * Shows a set of ad images in a pager with paging turned off, advancing the pages on a timer.
 * Construction runs init, which sets up the shared ImageLoader, picks platform_id from the screen
 * width, then either starts a GetAds fetch and listens for its "my-event" broadcast or, offline,
 * loads only ads already downloaded. Both paths give the list to AdsPagerAdapter, replace the
 * child views with the pager and schedule animateViewPager. Detaching unregisters the receiver and
 * cancels the timer. The server URL lives in the "ads" preferences, keyed by this view's id.
 */
package com.bit.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bit.ads.adapter.AdsPagerAdapter;
import com.bit.ads.async.GetAds;
import com.bit.ads.db.AdsDAO;
import com.bit.ads.object.Ads;
import com.bit.ads.util.NetworkListener;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class AdBanner extends FrameLayout {

	protected ImageLoaderConfiguration config;
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;
	protected File cacheDir;
	
	private ArrayList<Ads> objects=new ArrayList<Ads>();
	private NonSwipeableViewPager pager;
	private AdsDAO dao;
	/**
	 * Delay before the first slide after ads load; later slides use the interval stored under
	 * setting.
	 */
	private static final long ANIM_VIEWPAGER_DELAY = 5000;
	private boolean pagerMoved = false;
	private Handler handler = new Handler();
	private int currentItem = 0;
	private ImageView img;
	private BroadcastReceiver mMessageReceiver;

	private SharedPreferences pref;
	private SharedPreferences.Editor edit;

	/**
	 * Advances one page and reschedules itself: with three ads the index runs 0, 1, 2, 0. Each
	 * later run waits for the saved setting, or 10000 ms if none is saved. It does not repost once
	 * the list is empty, so the cycle stops until a reload posts it again.
	 */
	private Runnable animateViewPager = new Runnable() {
		public void run() {
			if (!pagerMoved && objects.size()!=0) {
				if (currentItem >= objects.size() - 1) {
					currentItem = 0;
				} else {
					currentItem = currentItem + 1;
				}
				pager.setCurrentItem(currentItem, true);
				handler.postDelayed(animateViewPager, pref.getInt("setting", 10*1000));
			}
		}
	};

	private String app_id = "";

	private String type = "banner";

	private int tier = 5;

	/**
	 * Only a default; init overwrites it from the screen width before the fetch starts.
	 */
	private int platform_id = 2;
	
	
	public AdBanner(Context context){
		super(context);
		init();
	}

	public AdBanner(Context context, AttributeSet attrs){
		super(context, attrs);
		getAttribute(attrs);
		init();
	}

	public AdBanner(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    getAttribute(attrs);
	    init();
	}

	
	private void getAttribute(AttributeSet attrs) {
		TypedArray a=getContext().obtainStyledAttributes(attrs, R.styleable.AdBanner);
	    
	    final int N = a.getIndexCount();
	    catchLog("Total Attribute : "+N);
	    for (int i = 0; i < N; ++i)
	    {
	        a.getIndex(i);
	    }
	    // A TypedArray must be recycled after reading so the framework can reuse it.
	    a.recycle();
	}

	/**
	 * Runs from every constructor and is public; values set through the setters after construction
	 * reach the fetch only if init is called again after them.
	 */
	public void init(){

		pref=getContext().getSharedPreferences("ads", Context.MODE_PRIVATE);
		edit=pref.edit();
		
		dao=new AdsDAO(getContext());
		img = new ImageView(getContext());

		pager = new NonSwipeableViewPager(getContext());
		pager.setPagingEnabled(false);
		
		
		imageLoader = ImageLoader.getInstance();
		
		cacheDir = StorageUtils.getOwnCacheDirectory(getContext(), "/data/ads");
		
		// RGB_565 uses two bytes per pixel instead of four, and power-of-two sampling decodes
		// images at reduced size.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheInMemory()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.build();

		config=new ImageLoaderConfiguration.Builder(getContext())
		.memoryCacheExtraOptions(480, 800)
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new WeakMemoryCache())
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.defaultDisplayImageOptions(options)
		.enableLogging()
		.build();
		// The configuration goes to the ImageLoader singleton, so it applies to every user of that
		// instance in the process.
		imageLoader.init(config);
		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    int width = display.getWidth();  // deprecated
	    int height = display.getHeight();  // deprecated
	    
	    catchLog("Width : "+width);
	    catchLog("Height : "+height);
	    
	    // Raw display width in pixels picks the platform: 1080 gives 3, 720 gives 2.
	    if(width>=800){
    		platform_id = 3;
    	}else{
    		platform_id = 2;
    	}
	    
	    if(NetworkListener.isOnline(getContext())){

			new GetAds(getContext(),getApp_id(),getType(),getTier(),getPlatform_id(),getId()).execute();
			
			// GetAds announces completion on "my-event" without a banner id, so every banner
			// registered here reloads when any fetch finishes. Ads are read back from the
			// database, not taken from the response. A later init replaces this banner's receiver.
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
			mMessageReceiver = new BroadcastReceiver() {
			  @Override
			  public void onReceive(Context context, Intent intent) {
			    // Get extra data included in the Intent
			    String message = intent.getStringExtra("message");
			    catchLog("Got message: " + message);
			    // Uses this banner's own tier, so it shows only ads of its priority even when
			    // another banner's fetch sent the broadcast.
			    objects=dao.getByPriority(tier);
			    
			    catchLog("Total Ads : "+objects.size());

			    if(objects.size()!=0){
			    	AdsPagerAdapter adapter =new AdsPagerAdapter(getContext(),objects);
			    	
					pager.setAdapter(adapter);
					
					// Clearing pending slides first keeps repeated broadcasts from stacking timers
					// that would advance the pager faster.
					handler.removeCallbacks(animateViewPager);
					handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);

					// The pager may already be a child from an earlier load; removing all views
					// first avoids adding a view that still has a parent, which Android rejects.
					removeAllViews();
					addView(pager);
			    }
			  }
			};
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
					      new IntentFilter("my-event"));
			
	    }else{
		    // Offline, ads come from getDownloadedByPriority for this tier, with no fetch and no
		    // receiver.
		    objects=dao.getDownloadedByPriority(tier);

		    catchLog("Total Ads : "+objects.size());
		    
		    if(objects.size()!=0){
		    	AdsPagerAdapter adapter =new AdsPagerAdapter(getContext(),objects);

				pager.setAdapter(adapter);

				handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);

				removeAllViews();
				addView(pager);
		    }
	    }

	}
	
	/** The closed screen's banner stops reloading and sliding. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
		handler.removeCallbacks(animateViewPager);
	}

	public String getServerURL(){
		// Lookup order is ads_link plus this view's id, then plain ads_link, then the built-in
		// address; a view with no id uses View.NO_ID, giving the key ads_link-1. GetAds reads the
		// same keys, with this id passed as layout_id.
		return pref.getString("ads_link"+getId(), pref.getString("ads_link", "http://203.0.113.10/adserver/ads/get_mobile_ads"));
	}

	public void setServerURL(String url){
		// Written only under the per-id key, so it overrides the shared ads_link for this banner
		// alone and affects only fetches started after the commit.
		edit.putString("ads_link"+getId(), url);
		edit.commit();
	}
	
	private void catchLog(String log){
	}
	
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public int getTier() {
		return tier;
	}
	public void setTier(int tier) {
		this.tier = tier;
	}

	public int getPlatform_id() {
		return platform_id;
	}
	public void setPlatform_id(int platform_id) {
		this.platform_id = platform_id;
	}


	
}
