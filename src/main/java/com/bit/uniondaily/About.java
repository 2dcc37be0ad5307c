/*
 * Fills the about screen with the app name and the installed version name read from the package
 * manager. If the package lookup throws, the stack trace is printed and the version view keeps
 * whatever text the layout gave it.
 */
package com.bit.uniondaily;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView name_tv = (TextView) findViewById(R.id.about_name_tv);
		TextView version_tv = (TextView) findViewById(R.id.about_version_tv);
		name_tv.setText(getString(R.string.app_name));
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			version_tv.setText("Version " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
