/*
 * Shows the registration form: an email, a password and a confirmation field. A TextWatcher runs
 * isEmailValid on every edit of the email and records the outcome in valid_email. onClick requires
 * that flag before CheckPasswordData compares the passwords; only then does SendRegistration hand
 * the data to RegisterToServer, or show a dialog when offline. onCreate also reads the "city.json"
 * asset into Json_Lines as a single string.
 */
package com.bit.uniondaily;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bit.uniondaily.adapter.TownshipAdapter;
import com.bit.uniondaily.db.DatabaseManager;
import com.bit.uniondaily.sync.RegisterToServer;
import com.bit.uniondaily.system.Alerts;
import com.bit.uniondaily.system.NetworkListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class MainRegister extends ActionBarActivity implements
		View.OnClickListener {

	private TownshipAdapter townshipAdapter;

	private RelativeLayout btn_send;	
	private EditText email,user_password,user_comfirm_password;
	private int index;
	private Context context;
	private SharedPreferences pref;
	private String email_address,password,comfirm_password;
	private TextView skip_register,show_valid_tv;
	/**
	 * Only the email TextWatcher sets this flag. It stays false until the user edits the field, so
	 * an address that is never typed into counts as invalid.
	 */
	private boolean valid_email = false;

	private JSONArray jsonArray;
	private String Json_Lines;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		
		context = getApplicationContext();
		
		Alerts.register(this);

		// These preferences come from the private "MZPREF" file, not the default preferences that
		// LoginOrRegister and ProfileActivity use.
		pref = context.getSharedPreferences("MZPREF", Context.MODE_PRIVATE);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(R.layout.action_bar_layout);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#04843f")));

		initForm();
		Json_Lines = ReadFromfile("city.json", context);
		
		NetworkListener.isOnline(context);

	}
	public void GetFormData() {
		email_address = email.getText().toString();
		password = user_password.getText().toString();
		comfirm_password = user_comfirm_password.getText().toString();
		
	}
	
	/**
	 * Returns true when both passwords are non-empty and match exactly (case-sensitive), meaning
	 * registration may go on. In every other case it shows a dialog and returns false.
	 */
	public boolean CheckPasswordData() {
		boolean success = false;
		if (password.equalsIgnoreCase("") || comfirm_password.equalsIgnoreCase("") ) {
			success = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Please, set password and comfirm password!");
			builder.setPositiveButton("Ok", null);
			builder.show();			
		} else {
			if(password.equals(comfirm_password)){
				success = true;
			}else{
				success = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Try again, password and comfirm password are not same!");
				builder.setPositiveButton("Ok", null);
				builder.show();			
			}
			
		}
		return success;
	}

	/**
	 * RegisterToServer receives the password before email_address, the reverse of the order
	 * LoginToServer gets in LoginOrRegister.
	 */
	public void SendRegistration() {

		if (NetworkListener.isOnline(context)) {
			new RegisterToServer(MainRegister.this, new DatabaseManager(context),
					true, password, email_address, MainRegister.this).execute();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Please, check your internet connection!");
			builder.setPositiveButton("Ok", null);
			builder.show();
		}
	}

	public void initForm() {
		email = (EditText) findViewById(R.id.edit_email);
		email.addTextChangedListener(filterTextWatcher);
		show_valid_tv = (TextView)findViewById(R.id.show_valid_tv);
		
		user_password = (EditText)findViewById(R.id.edit_password);
		user_comfirm_password = (EditText)findViewById(R.id.edit_comfirm_password);
	
		btn_send = (RelativeLayout) findViewById(R.id.btn_send_register);
		
		
		btn_send.setOnClickListener(this);

	}
	 /**
	  * The same pattern as LoginOrRegister.isEmailValid; change both copies together so that login
	  * and registration accept the same addresses.
	  */
	 public static boolean isEmailValid(String email) {
			boolean isValid = false;

			String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

			Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(email);
			if (matcher.matches()) {
				isValid = true;
			}
			return isValid;
		}
	 
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			
			if (isEmailValid(s.toString())) {
				show_valid_tv.setTextColor(Color.GREEN);
				show_valid_tv.setText("Valid email address");
				valid_email = true;
			}else{
				show_valid_tv.setTextColor(Color.RED);
				show_valid_tv.setText("Invalid email address");
				valid_email = false;
			}
		}

	};
	/**
	 * Joins the asset's lines with no separator, so a line break inside the text simply vanishes.
	 * Any exception is swallowed, and whatever was read before it is returned, which may be an
	 * empty string.
	 */
	public String ReadFromfile(String mPath, Context mContext) {
		StringBuilder mReturnString = new StringBuilder();
		InputStream mInputStream = null;
		InputStreamReader mInputStreamReader = null;
		BufferedReader mBufferedReader = null;
		try {
			mInputStream = mContext.getResources().getAssets().open(mPath,
					AssetManager.ACCESS_RANDOM);
			mInputStreamReader = new InputStreamReader(mInputStream);
			mBufferedReader = new BufferedReader(mInputStreamReader);
			String mNextLine;
			while ((mNextLine = mBufferedReader.readLine()) != null) {
				mReturnString.append(mNextLine);
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (mInputStreamReader != null)
					mInputStreamReader.close();
				if (mInputStream != null)
					mInputStream.close();
				if (mBufferedReader != null)
					mBufferedReader.close();
			} catch (Exception e2) {
				e2.getMessage();
			}
		}
		return mReturnString.toString();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_send_register:
			GetFormData();
			Log.e("register action", ""+email_address);
			// The email has to have passed the TextWatcher check before the passwords are
			// compared. A bad email shows the "fill this form" dialog instead of the password
			// dialogs.
			if(valid_email && email_address != null){
				if(CheckPasswordData()){
					try {
						SendRegistration();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Please , fill this form completely!");
				builder.setPositiveButton("Ok", null);
				builder.show();	
			}
			
			break;
		default:
			break;
		}

	}

	public TextView getSkip_register() {
		return skip_register;
	}

	public void GoMainBookShelf() {
		finish();
		Intent main = new Intent(getApplicationContext(), Home.class);
		main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(main);
	}

}
