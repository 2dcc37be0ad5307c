/*
 * Lists the articles of the issue named by the issueName extra, loaded from the database into
 * ContentAdapter2. Tapping a row opens ArticlePagerViewAcivity at a position derived from the row.
 * The extracted issue folder is kept only while moving to that pager. INTERNAL_GO is set just
 * before launching it and cleared in onResume. Otherwise onPause and onDestroy delete the folder,
 * and onResume runs Decompress again when it is missing.
 */
package com.bit.uniondaily;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bit.uniondaily.adapter.ContentAdapter2;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.object.Article;
import com.bit.uniondaily.system.Decompress;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ArticleView extends ActionBarActivity {
	private String issue_name;
	private List<Article> articleList;
	private Dao<Article, ?> articleDao;
	private ListView content_list;
	private Context ctx;
	private boolean INTERNAL_GO;
	


	private Bundle savedInstanceState;
	
	private WebView wv;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.article);
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(Actionbar(this));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#04843f")));
		
		
		ctx = getApplicationContext();
		
		
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	
		// The issue arrives under issueName, but the pager screen is sent it under issue_name.
		issue_name = this.getIntent().getStringExtra("issueName");
		
		try {

			articleDao = new DatabaseManager(ctx).getDao(Article.class);
			articleList = articleDao.queryBuilder().where()
					.eq("issueName", issue_name).query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		TextView header_title  = (TextView)findViewById(R.id.list_header_tv);
		header_title.setTypeface(Util.mm(getApplicationContext()));
		content_list = (ListView) findViewById(R.id.content_list);

		ContentAdapter2 content_list_adapter = new ContentAdapter2(ctx,
				(ArrayList<Article>) articleList, issue_name);
		
		content_list.setAdapter(content_list_adapter);
		
		
		
		
		content_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Set before launching the pager so the pause that follows keeps the extracted
				// issue.
				INTERNAL_GO=true;
				Intent it = new Intent(getApplicationContext(), ArticlePagerViewAcivity.class);
				
				it.putExtra("issue_name", issue_name);
			
				// Subtracts one for every five rows before the tapped one: rows 0 to 4 map to 0 to
				// 4, row 5 to 4, row 7 to 6, row 12 to 10. The division is already integer, so
				// floor changes nothing.
				it.putExtra("position", position-(int)Math.floor(position/5));	
				startActivity(it);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home finishes the screen and returns false; other items go to the superclass.
		case android.R.id.home:
			finish();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return false;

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
	protected void onResume() {
		super.onResume();
		INTERNAL_GO=false;

		File issueFile = new File("/data/data/com.bit.uniondaily/issues/" + issue_name);
		if(!issueFile.exists()){

			try {
				
				Decompress dc = new Decompress(issue_name, getApplicationContext(),
						true);
				dc.execute("");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Also deletes when another app merely covers this screen; onResume extracts the issue
		// again on return.
		if(!INTERNAL_GO){
			Util.deleteDirectory( new File("/data/data/com.bit.uniondaily/issues/" + issue_name));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		if(!INTERNAL_GO){
			Util.deleteDirectory( new File("/data/data/com.bit.uniondaily/issues/" + issue_name));
		}
	}
}
