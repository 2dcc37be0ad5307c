/*
 * Shows an issue's articles as ViewPager pages, one WebView per article loaded from the issue's
 * folder on local storage, with a "page/total" counter. instantiateItem inflates and configures
 * each page and adds it to the pager, returning the page view itself as the key; destroyItem
 * removes that same view. The wv field is overwritten on every instantiateItem call, so it only
 * refers to the WebView of the most recently built page.
 */
package com.bit.uniondaily.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bit.uniondaily.R;
import com.bit.uniondaily.object.Article;

import java.util.ArrayList;

public class ArticleAdapter extends PagerAdapter
{
	private String issueName;
	private ArrayList<Article> articleList;
	private Context ctx;
	private WebView wv;
	
	public ArticleAdapter(Context ctx, ArrayList<Article> articleList, String issueName)
	{
		this.ctx = ctx;
		this.articleList = articleList;
		this.issueName = issueName;
		
	}
	@Override
	public int getCount() {
		
		return articleList.size();
	}
	@Override
	public Object instantiateItem(View collection, int position) {

		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.maincontentview, null);

		wv	= (WebView) view.findViewById(R.id.webView1);
		TextView pno = (TextView) view.findViewById(R.id.pagenumber);

		WebSettings wvs = wv.getSettings();
		wvs.setJavaScriptEnabled(true);
		wvs.setDefaultTextEncodingName("utf-8");
		wvs.setDefaultFontSize(10);
		wv.clearCache(false);
		wv.requestFocusFromTouch();
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setWebViewClient(new WebViewClient());
		wv.setWebChromeClient(new WebChromeClient());
		wv.setVisibility(View.VISIBLE);
		pno.setVisibility(View.VISIBLE);
		try{
			wv.loadUrl("file:///data/data/com.bit.uniondaily/issues/"+issueName+"/"+articleList.get(position).getArti_file());
			pno.setText((position+1)+"/"+getCount());
			
		}catch(Exception e){}
		((ViewPager) collection).addView(view, 0);
		return view;
	}
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);

	}
	@Override
	public void finishUpdate(View container) {

	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page view as its key object, so identity comparison
		// is enough.
		return view == object;
	}
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}
	@Override
	public Parcelable saveState() {
		// Returning null keeps no adapter state for the pager, and restoreState ignores whatever
		// it is given.
		return null;
	}
	@Override
	public void startUpdate(View container) {

	}
}
