/*
 * Lists issues on the Home screen. Each row shows a cover, the date and weekday, one shared ad
 * image, and a button whose role depends on whether the issue is downloaded. Downloaded issues get
 * "Read", which starts a Decompress task, and a delete button that asks for confirmation before
 * Home.deleteIssue runs. Other issues get "Download", which checks the connection and the
 * "Downloading" preference, then makes a Retrofit check call and hands over to
 * Home.downloadHelper. filteredItems and issueList are the same list object, so refill changes
 * both.
 */
package com.bit.uniondaily.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bit.uniondaily.FillScreen;
import com.bit.uniondaily.Home;
import com.bit.uniondaily.LoginOrRegister;
import com.bit.uniondaily.R;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.object.AdvObj;
import com.bit.uniondaily.object.CheckResultObj;
import com.bit.uniondaily.object.IssueObj;
import com.bit.uniondaily.restinterface.CheckIssueApi;
import com.bit.uniondaily.system.Decompress;
import com.bit.uniondaily.system.MDate;
import com.bit.uniondaily.system.NetworkListener;
import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IssueAdapter extends android.widget.BaseAdapter{

	/**
	 * filteredItems is assigned the same list as issueList, not a copy.
	 */
	private ArrayList<IssueObj> issueList,filteredItems;
	/**
	 * Typed as Home because rows call its downloadHelper and deleteIssue.
	 */
	private final Home ctx;
	private SharedPreferences pref;
	private Dao<AdvObj, ?> advDao;
	private ArrayList<AdvObj> advlist;
	/**
	 * The one ad shown on every row; it may be null if the query finds nothing or throws.
	 */
	private AdvObj advObj;
	private File cacheDir;
	private Point size;
	private Display display;
	
	public IssueAdapter(Home ctx,ArrayList<IssueObj> issueList) {
		
		this.ctx = ctx;
		this.issueList = issueList;
		this.filteredItems = this.issueList;
		pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		try {
			advDao = new DatabaseManager(ctx)
					.getDao(AdvObj.class);
			
			// Takes the first ad of type "issue_listing"; unlike the article list, no "active"
			// filter is applied.
			advObj = advDao.queryBuilder().where()
					.eq("type", "issue_listing").queryForFirst();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		WindowManager wm = (WindowManager) this.ctx.getSystemService(Home.WINDOW_SERVICE);
		size = new Point();
		display = wm.getDefaultDisplay();
		display.getSize(size);
		
	}
	
	@Override
	public int getCount() {
		return issueList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	

	@Override
	public View getView(int position, View mConvertView, ViewGroup parent) {
		 View rowView = null;
		 ViewHolder holder;
		
		// Every call inflates a new row and ignores mConvertView.
		final IssueObj issueObj = issueList.get(position);
		 
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = inflater.inflate(R.layout.main_list_item, null);
		
		holder = new ViewHolder();
		
		holder.cover = (ImageView)rowView.findViewById(R.id.imgProfile);
		holder.downloadStatus = (Button)rowView.findViewById(R.id.imgDown);
		holder.day = (TextView)rowView.findViewById(R.id.txtDay);
		holder.date = (TextView)rowView.findViewById(R.id.txtDate);
		holder.delete = (Button)rowView.findViewById(R.id.btnDelete);
		ImageView adv = (ImageView)rowView.findViewById(R.id.imgAdv);
		
		adv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ctx,FillScreen.class);
				it.putExtra("adv", advObj);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				ctx.startActivity(it); 
			}
		});
		
		// When no ad was loaded, advObj is null; the NullPointerException is caught and the ad
		// view keeps its layout image.
		try {
			
			Picasso.with(ctx).load(advObj.getSmallImage())
					.placeholder(R.drawable.default_img)
					.error(R.drawable.default_img).into(adv);
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		}
		
		// A NullPointerException while loading the cover is only logged, so the row still gets its
		// buttons and date.
		try {
			Picasso.with(ctx).load(issueObj.getCover())
					.placeholder(R.drawable.issue_default)
					.error(R.drawable.issue_default).into(holder.cover);
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		}
		
		// the preference keyed by issue name marks an already downloaded issue
		if(pref.getBoolean(issueObj.getIssueName(), false))
		{
			
			// The delete button is only shown for issues marked as downloaded.
			holder.delete.setVisibility(View.VISIBLE);
			
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ConfirmDeleteAlert("Are you sure to delete this.",issueObj);
				}
			});
			holder.downloadStatus.setText(" Read ");
			holder.downloadStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Exceptions while creating or starting the Decompress task are only logged.
					try {
						
						Decompress dc = new Decompress(issueObj.getIssueName(), ctx);
						dc.execute("");
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
		else
		{
			
			// INVISIBLE rather than GONE keeps the button's space, so rows stay aligned.
			holder.delete.setVisibility(View.INVISIBLE);
			
			holder.downloadStatus.setText("Download");
			holder.downloadStatus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// When offline, no request is made and an alert asks the user to check the
					// connection.
					if (NetworkListener.isOnline(ctx))
					{
						// While the "Downloading" preference is true, a click only logs and starts
						// nothing; ConfirmDeleteAlert sets it back to false.
						if(!(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("Downloading", false)))
						{
							// A new Retrofit adapter with full request logging is built on each
							// click.
							RestAdapter restAdapter = new RestAdapter.Builder()
													.setEndpoint("http://cms-host.example/cms/uniondaily")
													.setLogLevel(RestAdapter.LogLevel.FULL)
													.build(); 
	
							 final ProgressDialog dialog;			 
							   
							   // The dialog opens before the request starts, and both callbacks
							   // dismiss it.
							   dialog= new ProgressDialog(ctx);
							   dialog.setMessage("Downloading...");
							   dialog.show();
							   
							
							CheckIssueApi checkIssueApi = restAdapter.create(CheckIssueApi.class);
									 // The check call must succeed before Home.downloadHelper
									 // receives the size, name and direct link. On failure the
									 // dialog closes and an alert says so.
									 checkIssueApi.getJson(issueObj.getIdx(), new Callback<CheckResultObj>()
									 {
										 @Override
										 public void success(CheckResultObj checkResultObj, Response response) {
											 
											 dialog.dismiss(); 
											 
											 // The CheckResultObj is not inspected; any successful
											 // response goes on with the size, name and link from
											 // issueObj.
											 ctx.downloadHelper(issueObj.getTotalsize(), issueObj.getIssueName(),
													 issueObj.getDirect_link());
											 
										 }
										 
										 @Override
										 public void failure(RetrofitError error) {
											 dialog.dismiss();
											 AlertNoInternet("This issue cannot be downloaded now. Please, try again!");
											 
											
										 }
										 
									 });
						}
						else
						{
							Log.i("Click", "Click");
						}
					}
					else
					{
						AlertNoInternet("Please, check internet connection!");
					}
					
				}
			});
		}
		
			// The pattern gives text like "5 March, 2015", with the month name in the default
			// locale. The weekday comes from Calendar.DAY_OF_WEEK through getDateOfWeek.
			Date d = MDate.getDate(issueObj.getDate());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			SimpleDateFormat sdf = new SimpleDateFormat("d MMMM, yyyy");
			
			String dateNoDay = sdf.format(d);
			
			holder.date.setText(dateNoDay);
			holder.day.setText(String.valueOf(getDateOfWeek(calendar.get(Calendar.DAY_OF_WEEK))));
		    
	    return rowView;
	}
	
	/**
	 * The alert cannot be cancelled, so it only closes through OK. An empty message or "null"
	 * (case-insensitive) is replaced by "Connection Error".
	 */
	public void AlertNoInternet(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage((message.equalsIgnoreCase("") || message.equalsIgnoreCase("null"))?"Connection Error":message)
				.setCancelable(false).setNegativeButton("OK",null);

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * "Yes" clears the "Downloading" preference and then calls Home.deleteIssue with the issue
	 * name; "No" only closes the dialog. An empty or "null" message becomes "Error".
	 */
	public void ConfirmDeleteAlert(String message,final IssueObj deleteIssueObj)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage((message.equalsIgnoreCase("") || message.equalsIgnoreCase("null"))?"Error":message)
				.setCancelable(false).setNegativeButton("No", null)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						
						SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(ctx);
 						   // Clearing the flag allows Download clicks again, since the download
 						   // click handler starts nothing while it is true.
 						   runCheck.edit().putBoolean("Downloading", false).commit();

 						   ctx.deleteIssue(deleteIssueObj.getIssueName());
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * "OK" opens LoginOrRegister and "Cancel" closes the dialog; an empty or "null" message falls
	 * back to "Connection Error".
	 */
	public void AlertNotLoginDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage((message.equalsIgnoreCase("") || message.equalsIgnoreCase("null"))?"Connection Error":message)
				.setCancelable(false).setNegativeButton("Cancel", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {

						Intent it = new Intent(ctx,LoginOrRegister.class);
						ctx.startActivity(it);
					}
				});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * A holder is built for each row in getView and is not stored on the row.
	 */
	static class ViewHolder{
		ImageView cover;
		Button downloadStatus;
		Button delete;
		TextView day;
		TextView date;
		
	}
	
	/**
	 * Expects 1 for January through 12 for December; any other value returns null.
	 */
	private String getMonthofYear(int month)
	{
		switch(month)
		{
			case 1:return "January";
			
			case 2:return "February";
			
			case 3:return "March";
			
			case 4:return "April";
			
			case 5:return "May";
			
			case 6:return "June";
			
			case 7:return "July";
			
			case 8:return "August";
			
			case 9:return "September";
			
			case 10:return "October";
			
			case 11:return "November";
			
			case 12:return "December";
			
		
		
		
		}
		return null;
	}
	
	// day is a Calendar.DAY_OF_WEEK value
	private String getDateOfWeek(int day)
	{
		switch(day)
		{
			case Calendar.SUNDAY:return "Sunday";
			
			case Calendar.MONDAY:return "Monday";
			
			case Calendar.TUESDAY:return "Tuesday";
			
			case Calendar.WEDNESDAY:return "Wednesday";
			
			case Calendar.THURSDAY:return "Thursday";
			
			case Calendar.FRIDAY:return "Friday";
			
			case Calendar.SATURDAY:return "Saturday";
			
		
		
		
		}
		// Reached only for values that are not Calendar day constants.
		return null;
	}
	
	/**
	 * Replaces the contents in place and redraws the list. Passing issueList itself leaves it
	 * empty, because clear runs before addAll.
	 */
	public void refill(ArrayList<IssueObj> filterList)
	{
		issueList.clear();
		issueList.addAll(filterList);
		notifyDataSetChanged();
	}
	

}
