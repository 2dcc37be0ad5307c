/*
 * Shows the list of downloaded and downloadable newspaper issues, keeps it filled from a remote
 * service, and hosts the settings, account and subscription menus. onCreate builds the action bar
 * and the two status panels, opens the ORMLite DAOs and the Retrofit adapter, then calls
 * fetchIssue and initUI. fetchIssue upserts issues into the database and calls initUI again, which
 * queries the rows for the saved "lastChoice" filter, sorts them and rebuilds both popups. Shared
 * preferences hold the state these steps share: filter choice and label, login mail, subscription
 * status, newest issue number and the download "running" flag.
 */
package com.bit.uniondaily;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bit.ads.AdBanner;
import com.bit.uniondaily.adapter.ChooseIssuePopupAdapter;
import com.bit.uniondaily.adapter.IssueAdapter;
import com.bit.uniondaily.adapter.SettingPopupAdapter;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.messaging.SampleAlarmReceiver;
import com.bit.uniondaily.object.AdvObj;
import com.bit.uniondaily.object.Article;
import com.bit.uniondaily.object.ConfigRequest;
import com.bit.uniondaily.object.IssueObj;
import com.bit.uniondaily.restinterface.AdvApi;
import com.bit.uniondaily.restinterface.IssueApi;
import com.bit.uniondaily.sync.ChangePasswordToServer;
import com.bit.uniondaily.sync.DeactiviteToServer;
import com.bit.uniondaily.system.Alerts;
import com.bit.uniondaily.system.Constants;
import com.bit.uniondaily.system.IssuesDownload;
import com.bit.uniondaily.system.MDate;
import com.bit.uniondaily.system.NetworkListener;
import com.bit.uniondaily.system.UIUtil;
import com.facebook.Session;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Home extends ActionBarActivity{
	/**
	 * Built once in onCreate. fetchIssue and the advert request both create their API proxies from
	 * it, so it must be set before either runs.
	 */
	private RestAdapter restAdapter;
	
	
	/**
	 * Opened in onCreate. If getDao throws, these stay null and every later query fails with a
	 * NullPointerException.
	 */
	private Dao<IssueObj, ?> issueDao;
	private Dao<AdvObj, ?> advDao;
	
	private ListView lv;
	private ImageView todayItem;
	private IssueAdapter adapter;

	private Context ctx;

	private DatabaseManager dbm;
	private SharedPreferences pref;

	private View statusPanel,progressPanel;
	private NotificationManager nm;

	private PopupWindow setting_popupWindow,
			issue_popupWindow;
	private SettingPopupAdapter settingPopupAdapter;
	private ChooseIssuePopupAdapter chooseIssuePopupAdapter; 
	private ListView setting_lv;
	private ListView choose_issue_lv;
	private TextView statusText;
	private TextView progressText;

	private TextView choose_issue_tv;

	private Bundle savedInstanceState;
	private File cacheDir;
	private ProgressBar pb;
	/**
	 * Holds this activity so inner listeners and callbacks can hand the activity itself to
	 * IssueAdapter and IssuesDownload.
	 */
	private Home instance;
	private AdBanner adBanner;
	private Subscription subscription;
	/**
	 * The first stored advert of type "issue_listing", or null when none is stored. Its large
	 * image is shown in the "Today" banner.
	 */
	private AdvObj advObj;
/**
 * The rows currently shown. initUI and the issue chooser replace this reference on every query,
 * not just its contents.
 */
ArrayList<IssueObj> list=new ArrayList<IssueObj>();
/**
 * Every issue row, active or not. Only the "Today" filter (choice 5) reads it.
 */
private ArrayList<IssueObj> tempList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Set first, because the listeners created below and the adapters built in initUI use it.
		instance=this;
		
		setContentView(R.layout.activity_main);
		
		Alerts.register(this);
		
		// ActionBar Code
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(R.layout.main_action_bar_layout);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#cbcbcb"))); 
		ImageView actionbarCustomButton = (ImageView) getSupportActionBar()
				.getCustomView().findViewById(R.id.imgProfile);
		// The custom action bar image reloads the issue list from the server when tapped.
		actionbarCustomButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchIssue();
			}
		});

		
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The application context is used for toasts, preferences and database helpers, so they do
		// not hold on to this activity.
		ctx = getApplicationContext();
		
		subscription = new Subscription();
		
		pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		// A ViewStub can be inflated only once. Both panels are therefore inflated here, and
		// onResume inflates them only when they are still null.
		statusPanel = ((ViewStub) findViewById(R.id.stub)).inflate();
		statusText = (TextView) statusPanel.findViewById(R.id.statusText);
		
		//init progress issue down
		if(progressPanel==null){
			progressPanel = ((ViewStub) findViewById(R.id.stub_progress)).inflate();
			progressText = (TextView)findViewById(R.id.progress_text);
			pb = (ProgressBar) findViewById(R.id.status_progress);
		}
		//progress issue down
		if (savedInstanceState != null) {
			progressPanel.setVisibility(savedInstanceState.getInt("vprogress"));
			progressText.setText(savedInstanceState.getString("vprogressText"));
			statusPanel.setVisibility(savedInstanceState.getInt("vstatus"));
			statusText.setText(savedInstanceState.getString("vstatusText"));
			
			// The stored "running" flag is read before it is overwritten below. If a download was
			// marked running, the status panel is shown again.
			if(pref.getBoolean("running", false)==true){
				UIUtil.showPanel(ctx, statusPanel, true);
			}
			pref.edit().putBoolean("running", savedInstanceState.getBoolean("vSharedRunning")).commit();
		}else{
				progressPanel.setVisibility(View.GONE);
				statusPanel.setVisibility(View.GONE);
		}		
		
		try {
			
			// Both DAOs come from one DatabaseManager. An SQLException is only logged, which
			// leaves the DAOs null.
			dbm = new DatabaseManager(ctx);
			issueDao = dbm.getDao(IssueObj.class);
			advDao = dbm.getDao(AdvObj.class);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		restAdapter = new RestAdapter.Builder().setEndpoint("http://news.example/cms/uniondaily").setLogLevel(RestAdapter.LogLevel.FULL).build();
		
		// fetchIssue is asynchronous, so initUI below first shows what is already stored. The
		// success callback calls initUI again with the fresh rows.
		fetchIssue();

		
		initUI();

		
		
	    // A new alarm is scheduled each time the activity is created.
	    SampleAlarmReceiver alarm = new SampleAlarmReceiver();
	    alarm.setAlarm(Home.this);
	    Log.i("SetAlarm", "start alarm.");
	    
	    //////////Getting Advertisement 
	    
	    
	    AdvApi advRequest = restAdapter.create(AdvApi.class);
		
		// Each returned advert is inserted or updated by its key. On failure nothing changes, so
		// initData keeps reading the adverts stored earlier.
		advRequest.postJson(
				new ConfigRequest(Constants.APP_ID), 
				new Callback<List<AdvObj>>() {

			@Override
			public void success(List<AdvObj> advResponse, Response response) {
							
				for(AdvObj advObj : advResponse){									
					try {
						advDao.createOrUpdate(advObj);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				
				
			}						
		});
		
	    
	    
	    
	    Ads();
	    
	}
	//Getting Issue
	private void fetchIssue(){
		
		final ProgressDialog dialog = ProgressDialog.show(Home.this,
				"", "Loading new issues");
		
		IssueApi issueRequest = restAdapter.create(IssueApi.class);

		  issueRequest.postJson(new ConfigRequest(Constants.APP_ID), new Callback<List<IssueObj>>() {

			@Override
			public void success(List<IssueObj> issueResponse, Response response) {
				dialog.dismiss();

				Log.e("Issut Response",""+issueResponse.toString());
				for(IssueObj issueObj : issueResponse){
					
					//check if current issue number is largest one
					if(Integer.parseInt(issueObj.getIdx()) > pref.getInt("LARGEST_ISSUE", 0)){
						
						pref.edit().putInt("LARGEST_ISSUE", Integer.parseInt(issueObj.getIdx())).commit();
						
					}
			
					
					try {
						// createOrUpdate keys on the object's id, so repeated fetches of the same
						// issue update its row instead of adding a duplicate.
						issueDao.createOrUpdate(issueObj);
								
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				
				initUI();
			}

			@Override
			public void failure(RetrofitError error) {
				dialog.dismiss();
			}
			  
		  });		
	}
	
	/**
	 * Loads the advert used by the "Today" banner. queryForFirst returns null when no such advert
	 * exists.
	 */
	private void initData(){
		try {
			advObj=advDao.queryBuilder().where().eq("type", "issue_listing").queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The banner is set up only when a network is available. Its server address is read from the
	 * "ads_link" preference.
	 */
	public void Ads() {
		adBanner = (AdBanner) findViewById(R.id.adBanner1);
		if (NetworkListener.isOnline(this)) {
            adBanner.setApp_id(Constants.APP_ID);
            adBanner.setTier(5);
            adBanner.setType("banner");
            adBanner.setPlatform_id(2);
            adBanner.setServerURL(pref.getString("ads_link", ""));
            adBanner.init();
        }
	}
	
	/**
	 * Starts an IssuesDownload task for one issue URL. The task is given this activity and the
	 * progress and status views.
	 */
	@SuppressWarnings("unchecked")
	public void downloadHelper(String totalSize,String issueName,String issueUrl){
			
		IssuesDownload down = new IssuesDownload(getApplicationContext(),totalSize,issueName,
				instance,progressPanel,progressText,pb,statusPanel);
		down.execute(issueUrl);
		
	}
	
	
	//Init User Interface
	public void initUI(){
		initData();
		lv = (ListView) findViewById(R.id.issueList);
		todayItem=(ImageView) findViewById(R.id.todayItem);
		// The "Today" banner is hidden by default and is shown only when choice 5 finds an issue
		// dated today.
		todayItem.setVisibility(View.INVISIBLE);
		try {
			tempList = (ArrayList<IssueObj>) issueDao.queryForAll();
			// Week filters are relative to the newest stored week. Example: max 20 gives week 20
			// for choice 0 and week 19 for choice 1.
			long max=issueDao.queryRawValue("select max(week) from tbl_issue");
			list.clear();
			// Choices 0 to 3 select exactly one week, max minus the choice, and only rows whose
			// active value is "1". Example: max 20, choice 2 selects week 18 alone. A choice
			// outside 0 to 5 matches no case and leaves the list empty.
			switch (pref.getInt("lastChoice", 0)) {
			case 0:
				list=(ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", max).and().eq("active", "1").query();
				break;
				
			case 1:
				list=(ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", (max-1)).and().eq("active", "1").query();
				break;
				
			case 2:
				list=(ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", (max-2)).and().eq("active", "1").query();
				break;
				
			case 3:
				list=(ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", (max-3)).and().eq("active", "1").query();
				break;
				
			case 4:
				// "All issues" ignores the week and keeps only active rows.
				list=(ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("active", "1").query();
				break;
				
			case 5:
				
				list=new ArrayList<IssueObj>();
				if(tempList.size()!=0){
					for(int m=0;m<tempList.size();m++){
						// Scans every row, inactive ones included, for an issue dated today. Each
						// match is added and shows the banner.
						if(MDate.isToday(tempList.get(m).getDate()))
						{
							
							todayItem.setVisibility(View.VISIBLE);
							list.add(tempList.get(m));
							
							try {
								// When no "issue_listing" advert is stored, advObj is null. The
								// resulting NullPointerException is caught, and the banner keeps
								// its earlier image.
								Picasso.with(ctx).load(advObj.getLargeImage()).placeholder(R.drawable.default_img)
								.error(R.drawable.default_img).into(todayItem);
							} catch (NullPointerException e) {
							e.printStackTrace();
							}
						}
					}
				}
				break;
			}
			// The sort uses IssueObj's own ordering.
			Collections.sort(list);
			// The first call creates the adapter. Later calls refill the existing one, so the
			// ListView keeps its adapter.
			if(lv.getAdapter()==null)
			{
				adapter = new IssueAdapter(instance, list);
				lv.setAdapter(adapter);
			}else{
				((IssueAdapter)lv.getAdapter()).refill(list);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Setting();
		ChooseIssue();

	}

	/**
	 * Builds the settings popup, then binds the gear button to toggle it. Each opening rebuilds
	 * the popup first, so labels such as Login/Logout and Subscribe/Unsubscribe match the current
	 * preferences.
	 */
	public  void Setting(){
		final ImageView setting_btn = (ImageView)findViewById(R.id.setting_btn_iv);
		ShowSettingPopupWindow(setting_btn);
        setting_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if (setting_popupWindow.isShowing()) {
						setting_popupWindow.dismiss();
					} else {			
						ShowSettingPopupWindow(setting_btn);
						setting_popupWindow.showAsDropDown(v);
				
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Shows the saved filter label ("This Week" when none is saved), builds the chooser popup
	 * once, and binds the label to toggle it.
	 */
	public void ChooseIssue(){
		choose_issue_tv = (TextView)findViewById(R.id.choose_issue_tv);
		choose_issue_tv.setText(pref.getString("ISSUE_NAME", "This Week"));
		ShowChooseIssuePopupWindow(choose_issue_tv);
		choose_issue_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (issue_popupWindow.isShowing()) {
				        issue_popupWindow.dismiss();
					} else {			
				        issue_popupWindow.showAsDropDown(v);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Builds the settings popup as a fresh ListView and PopupWindow. The click handler acts on
	 * each position by its place in the list built below, so any reordering of that list must be
	 * matched in the handler.
	 */
	public void ShowSettingPopupWindow(ImageView setting_iv){
		// Inflating layout of the popup window
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(
				R.layout.popupwindow_lv_layout, null);
		// Creating the PopupWindow
		setting_lv = (ListView) layout
				.findViewById(R.id.lv_popup_list);
		setting_popupWindow = new PopupWindow(layout);
		setting_popupWindow.setFocusable(true);
		final ArrayList<String> objects = new ArrayList<String>();
		objects.add(0, "About");
		// An empty "TEMP_MAIL" means nobody is logged in, which decides the label here and the
		// action at position 1.
		objects.add(pref.getString("TEMP_MAIL", "").equalsIgnoreCase("") ? "Login" : "Logout");
		// Subscription status 1 switches both position 2 and position 3 to their subscribed
		// variants.
		objects.add(pref.getInt("subscription_status", 0) == 1 ? "Unsubscribe" : "Subscribe");
		objects.add(pref.getInt("subscription_status", 0) == 1 ? "Deactivate Device" : "Subscription Code");
		objects.add("Change Password");
		objects.add("Profile");
		
		settingPopupAdapter = new SettingPopupAdapter(ctx, objects);
		setting_lv.setAdapter(settingPopupAdapter);
		setting_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setting_popupWindow.dismiss();
				if (position == 0) {
					Intent it = new Intent(ctx, About.class);
					startActivity(it);
				}else if (position == 1) {
					// Re-reads the preference at click time rather than trusting the label.
					// Without a mail it opens login; with one it asks to log out.
					if (pref.getString("TEMP_MAIL", "").equalsIgnoreCase("")) {
						startActivity(new Intent(Home.this, LoginOrRegister.class));

					} else {
						LogoutAccount();
					}
				
				} else if(position == 2){
					// Unsubscribing needs no network check here, but a new subscription first asks
					// for a phone number and needs a connection.
					if(pref.getInt("subscription_status", 0)==1)
					{
						Subscription.Unsubscription(Home.this);
					}
					else
					{
						if(NetworkListener.isOnline(ctx)){
							
							Subscription.InputPhoneNo(Home.this);
						}
						else
							Toast.makeText(ctx, "Please, check internet connection!", Toast.LENGTH_SHORT).show();
					}
				} else if(position == 3){
					// Subscribed users are asked to deactivate the device. Others get the
					// subscription code input.
					if(pref.getInt("subscription_status", 0)==1)
						
							DeactiveDevice();
						
					else
					
					Subscription.CodeInput(ctx,Home.this);	
				
					
				} else if(position == 4){
					
					if(NetworkListener.isOnline(ctx)){
						ChangePassword();
					}else{
						Toast.makeText(ctx, "Please, check internet connection!", Toast.LENGTH_SHORT).show();
					}
					 
					
				}else{
					startActivity(new Intent(getApplicationContext(),
							ProfileActivity.class));
				}
			}
		});
		// Measuring with UNSPECIFIED gives the list's natural width, which becomes the popup width
		// because a PopupWindow does not size itself.
		setting_lv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);		
		setting_popupWindow.setWidth(setting_lv.getMeasuredWidth());
		setting_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		setting_popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_bg));
		setting_popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Builds the issue chooser popup. The six labels map by position to the same filter numbers
	 * initUI uses: 0 this week through 5 today. Picking an entry saves the label and choice and
	 * re-runs the matching query.
	 */
	public void ShowChooseIssuePopupWindow(final TextView choose_issue_tv) {

		// Inflating layout of the popup window
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(
				R.layout.popupwindow_lv_layout, null);
		// Creating the PopupWindow
		choose_issue_lv = (ListView) layout
				.findViewById(R.id.lv_popup_list);
		issue_popupWindow = new PopupWindow(layout);
		issue_popupWindow.setFocusable(true);
		final ArrayList<String> objects = new ArrayList<String>();
		objects.add("This Week");
		objects.add("Last Week");
		objects.add("Past 3 Weeks");
		objects.add("Past 4 Weeks");
		objects.add("All issues");
		objects.add("Today");
		
		chooseIssuePopupAdapter = new ChooseIssuePopupAdapter(ctx,
				objects);
		choose_issue_lv.setAdapter(chooseIssuePopupAdapter);
		
		choose_issue_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				issue_popupWindow.dismiss();
				todayItem.setVisibility(View.INVISIBLE);
				SimpleDateFormat df = new SimpleDateFormat("EEE dd/MM/yyyy");
				final Calendar cal = GregorianCalendar.getInstance();
				cal.setTime(new Date());
				cal.add(Calendar.DAY_OF_YEAR, -7);
				final long dateFrom = cal.getTimeInMillis();
				System.out.println(df.format(cal.getTime()));
				cal.add(Calendar.DAY_OF_YEAR,-14);
				final long dateTo = cal.getTimeInMillis();
				System.out.println(df.format(cal.getTime()));
				
				// Picking the entry already saved does nothing, so no query runs.
				if(position==pref.getInt("lastChoice", 0)){
					//do nothing
				}else{
					// The label and the choice are both saved, so initUI and ChooseIssue restore
					// the same filter after a reload.
					pref.edit().putString("ISSUE_NAME", objects.get(position)).commit();	
					choose_issue_tv.setText(objects.get(position) + "");
					pref.edit().putInt("lastChoice", position).commit();
					try {
						
						tempList = (ArrayList<IssueObj>) issueDao.queryForAll();
						long max=issueDao.queryRawValue("select max(week) from tbl_issue");
						list.clear();
						
						
						// Same mapping as in initUI. Example: with max week 20, position 3 lists
						// only week 17.
						switch (position) {
						case 0:
							list=(ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", max).and().eq("active", "1").query();
							break;
							
						case 1:
							list=(ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", (max-1)).and().eq("active", "1").query();
							break;
							
						case 2:
							list=(ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", (max-2)).and().eq("active", "1").query();
							break;
							
						case 3:
							list=(ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", (max-3)).and().eq("active", "1").query();
							break;
							
						case 4:
							list=(ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("active", "1").query();
							break;
							
						case 5:
							list=new ArrayList<IssueObj>();
							if(tempList.size()!=0){
								for(int m=0;m<tempList.size();m++){
									if(MDate.isToday(tempList.get(m).getDate()))
									{	Log.i("Today","today");
										todayItem.setVisibility(View.VISIBLE);
										list.add(tempList.get(m));
										
										
										try {
											Picasso.with(ctx).load(advObj.getLargeImage()).placeholder(R.drawable.default_img)
											.error(R.drawable.default_img).into(todayItem);
										} catch (NullPointerException e) {
										e.printStackTrace();
										}
									}
								}
							}
							break;
						}
						
						// Any exception other than SQLException is ignored, which leaves the list
						// as far as the query had got.
						Collections.sort(list);
						
						if(lv.getAdapter()==null)
						{
							adapter = new IssueAdapter(instance, list);
							lv.setAdapter(adapter);
						}else{
							((IssueAdapter)lv.getAdapter()).refill(list);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}catch(Exception e)
					{
						
					}
					
				}
			}
		});

		// //////////////////choose issue listView

		choose_issue_lv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		issue_popupWindow.setWidth(choose_issue_lv.getMeasuredWidth());
		issue_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		issue_popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_bg));
		issue_popupWindow.setOutsideTouchable(true);
	}


	/**
	 * Shows a dialog asking for the old password, the new one and its confirmation. On confirm,
	 * the checks run in this order: network available, old password not empty, new and
	 * confirmation not empty, and the two exactly equal (case-sensitive). Only then is
	 * ChangePasswordToServer started, and the dialog is handed to it.
	 */
	public void ChangePassword(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.reset_password_layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final EditText edit_old_password = (EditText) dialog.findViewById(R.id.edit_old_password);
		final EditText edit_new_password = (EditText) dialog.findViewById(R.id.edit_new_password);
		final EditText edit_comfirm_password = (EditText) dialog.findViewById(R.id.edit_comfirm_password);
		RelativeLayout btn_confirm = (RelativeLayout) dialog.findViewById(R.id.btn_comfirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String old_password = edit_old_password.getText().toString();
				String new_password = edit_new_password.getText().toString();
				String comfirm_password = edit_comfirm_password.getText().toString();
				if(NetworkListener.isOnline(ctx)){
					if (old_password.equalsIgnoreCase("")) {
						// show Error Message // Old Password
						Toast.makeText(ctx, "Please, enter old password!", Toast.LENGTH_SHORT).show();
						
					} else if (new_password.equalsIgnoreCase("") || comfirm_password.equalsIgnoreCase("")) {
						// show error Message
						Toast.makeText(ctx, "Please, enter password and comfirm password!", Toast.LENGTH_SHORT).show();
						
					} else {
						
						if (new_password.equals(comfirm_password)){
							
							

							try {
								new ChangePasswordToServer(Home.this, new DatabaseManager(ctx),
										true, old_password,new_password,Home.this,dialog).execute();
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							
							
						} else {
							Toast.makeText(ctx, "Try again, password and comfirm password are not same!", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(ctx, "Please, check internet connection!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		// Centres the dialog window before showing it.
		WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
		WMLP.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(WMLP);
		dialog.show();
	}
	
	/**
	 * Asks for confirmation, then sends the logged-in mail and this device's udid to the
	 * deactivation task.
	 */
	public void DeactiveDevice(){
		AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
		builder.setMessage("Are you sure want to do deactive device?")
				.setCancelable(false)
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int id) {
								try {
									
									JSONObject js = new JSONObject();
									// If building the JSON fails, the error is only logged and the
									// request is still sent with whatever fields were added.
									try {
										js.put("e-mail", pref.getString("TEMP_MAIL", ""));
										js.put("udid", Util.udid(Home.this));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									new DeactiviteToServer(ctx,dbm,false,js,null).execute();
								} catch (final Exception e) {
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Asks for confirmation. Then it closes this screen, clears the login mail, login flag and
	 * subscription status, closes the Facebook session, and opens the login or register screen.
	 */
	public void LogoutAccount(){
		Log.e("Logout","true");
		AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
		builder.setMessage("Are you sure want to logout your account?")
				.setCancelable(false)
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int id) {
								try {
									// finish() only schedules the close. The preference writes and
									// startActivity below still run on this instance.
									Home.this.finish();
			
									pref.edit().putString("TEMP_MAIL", "").commit();
									pref.edit().putBoolean("login", false).commit();
									pref.edit().putInt("subscription_status", 0).commit();
									Intent register_or_login = new Intent(getApplicationContext(),LoginOrRegister.class);
									register_or_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// close the Facebook session and clear its token before logging out
									Session session = Session.getActiveSession();
									// With no active session, a new one is made active and closed
									// at once, so any cached token is cleared.
									if (session != null) {
										if (!session.isClosed()){
											session.closeAndClearTokenInformation();
										}
									} else {
										session = new Session(Home.this);
											Session.setActiveSession(session);
									
										session.closeAndClearTokenInformation();
									}
									startActivity(register_or_login);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Saves panel visibility, texts and the "running" flag under the keys onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		outState.putInt("vprogress", progressPanel.getVisibility());
		outState.putInt("vstatus", statusPanel.getVisibility());
		outState.putString("vstatusText", statusText.getText().toString());
		outState.putBoolean("vSharedRunning", pref.getBoolean("running", false));
		outState.putString("vprogressText", progressText.getText().toString());
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// The panels are inflated only if they are still null, because a ViewStub can be inflated
		// just once.
		if (statusPanel == null) {
			statusPanel = ((ViewStub) findViewById(R.id.stub)).inflate();
			statusText = (TextView) statusPanel.findViewById(R.id.statusText);
		
		}
		//init progress issue down
		if(progressPanel==null){
			progressPanel = ((ViewStub) findViewById(R.id.stub_progress)).inflate();
			progressText = (TextView)findViewById(R.id.progress_text);
			pb = (ProgressBar) findViewById(R.id.status_progress);
		}
		//progress issue down
		if (savedInstanceState != null) {
			progressPanel.setVisibility(savedInstanceState.getInt("vprogress"));
			progressText.setText(savedInstanceState.getString("vprogressText"));
			statusPanel.setVisibility(savedInstanceState.getInt("vstatus"));
			statusText.setText(savedInstanceState.getString("vstatusText"));
			pref.edit().putBoolean("running", savedInstanceState.getBoolean("vSharedRunning")).commit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home item reloads issues and returns false.
			fetchIssue();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Event time of the last back press that showed the exit toast. 0 until the first press.
	 */
	private long lastPressed;
	/**
	 * Milliseconds allowed between two back presses for the second one to close the activity.
	 */
	private static final int PERIOD = 4000;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (e.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// Example: a toast press at 10000 ms sets lastPressed. A second press down at
				// 12500 is 2500 < 4000 and finishes; at 15000 the toast shows again and the timer
				// restarts.
				if (e.getDownTime() - lastPressed < PERIOD) {
					finish();
				} else {
					Toast.makeText(ctx, "Press Back Again To Exit.",Toast.LENGTH_SHORT).show();
					lastPressed = e.getEventTime();
				}
				return true;
			}
		}
		// Key-up events and all keys other than back are not consumed.
		return false;
	}
	//check update to server by interval
	private boolean CheckUpdate() {
        boolean b = false;
        Long last = pref.getLong("last_update_time", 0l);
        Date d = new Date();
        long current = (d.getTime())/ 1000;
        long interval = Long.parseLong(pref.getString("interval", "86400"));
        if (current-last > interval ) {
            Log.e("update", "chupdae");
            b = true;
        }
        return b;
    }

	@SuppressWarnings({ "deprecation", "unchecked" })
	public void deleteIssue(String ISSUE_NAME) {
        pref.edit().putBoolean(ISSUE_NAME, false).commit();
        String filename = "/data/data/com.bit.uniondaily/images/" + ISSUE_NAME +".png";
        File file = new File(filename);
        String filePath="/data/data/com.bit.uniondaily/issues/" + ISSUE_NAME;
        File dir = new File(filePath);
        if (dir.isDirectory())
        {
            // Only direct children are deleted. File.delete removes a directory only when it is
            // empty, so a nested non-empty folder leaves the directory in place.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                new File(dir, children[i]).delete();
            }
            dir.delete();
        }
        new File(filePath + ".zip").delete();
        file.delete();
       
        pref.edit().putBoolean(ISSUE_NAME, false);
        
       
        Dao<Article, ?> articleDao;
		try {
			articleDao = new DatabaseManager(ctx).getDao(Article.class);
			// Removes every Article row whose issueName equals this issue. A failure is only
			// logged, and the list is still redrawn.
			DeleteBuilder<Article, ?> deleteBuilder = articleDao.deleteBuilder();
            Where<Article, ?> where = deleteBuilder.where();
            where.eq("issueName",ISSUE_NAME);
            deleteBuilder.delete();
            
		} catch (SQLException e) {
			e.printStackTrace();
		}
		initUI();
    }

	public void delete(String issueName){
		
	}
}
