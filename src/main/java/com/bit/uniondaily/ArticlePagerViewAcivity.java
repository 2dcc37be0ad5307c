/*
 * Pages through the articles of one issue, starting at the position passed in. It reads the
 * issue_name and position extras, loads the matching Article rows and hands them to
 * ArticleAdapter. On resume it runs Decompress if the issue's folder is missing. On pause and
 * destroy it deletes that folder unless INTERNAL_GO is set, and only the back key sets it. A
 * custom action bar hides its home button and finishes on back.
 */
package com.bit.uniondaily;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bit.uniondaily.adapter.ArticleAdapter;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.object.Article;
import com.bit.uniondaily.system.Decompress;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArticlePagerViewAcivity extends ActionBarActivity {

	private Dao<Article, ?> articleDao;
	private ArrayList<Article> articleList;
	private ViewPager vp;
	private ArticleAdapter adapter;

	private String issueName;

	private int position;

	private boolean INTERNAL_GO;
 	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(Actionbar(this));
        
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#04843f")));

		setContentView(R.layout.activity_article_pager_view_acivity);

		issueName = getIntent().getStringExtra("issue_name");
		position = getIntent().getIntExtra("position", 0);

		initPager();



	}

	private void initPager() {
		try {
			articleDao = new DatabaseManager(getApplicationContext())
					.getDao(Article.class);
			// Only articles whose issueName equals the issue_name extra are paged, in the order
			// the query returns them.
			articleList = (ArrayList<Article>) articleDao.queryBuilder()
					.where().eq("issueName", issueName).query();  
		} catch (SQLException e) {
			e.printStackTrace();
		}


		adapter = new ArticleAdapter(getApplicationContext(), articleList,
				issueName);

		vp = (ViewPager) findViewById(R.id.content_pager);
		vp.setAdapter(adapter);
		// The starting page is set after the adapter, since a pager without pages has none to
		// select.
		vp.setCurrentItem(position);

	}
	@Override
	protected void onResume() {
		super.onResume();
		
		File issueFile = new File("/data/data/com.bit.uniondaily/issues/" + issueName);
		if(!issueFile.exists()){
			Decompress dc = new Decompress(issueName, this.getApplicationContext(),true);
			dc.execute("");
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		// INTERNAL_GO becomes true only through the back key, which keeps the extracted issue for
		// the list screen that opened this one. Leaving by the action-bar back button or any other
		// way deletes the folder.
		if(!INTERNAL_GO){
			Util.deleteDirectory(new File("/data/data/com.bit.uniondaily/issues/" + issueName));
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		if(!INTERNAL_GO){
			Util.deleteDirectory(new File("/data/data/com.bit.uniondaily/issues/" + issueName));
		}	
		
	}
	@SuppressLint("InflateParams")
	public View Actionbar(Context context){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.issue_detail_action_bar_layout, null);
		TextView btn_home = (TextView) v.findViewById(R.id.btn_home_tv);
		btn_home.setVisibility(View.INVISIBLE);
		btn_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		ImageView btn_back = (ImageView)v.findViewById(R.id.btn_back_iv);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		return v;
				
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Returns false for every key; for back it first marks the exit as internal and finishes.
	    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
	    	INTERNAL_GO=true;
	    	finish();
	    }
	    return false;
	}
}
