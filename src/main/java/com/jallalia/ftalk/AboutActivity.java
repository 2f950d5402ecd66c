/*
 * Shows the about layout with the versionName that the package manager reports for this app's own
 * package, or an empty text if looking up that package fails.
 */
package com.jallalia.ftalk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen; shows the version of the installed package.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		TextView versionText = (TextView) findViewById(R.id.version_text);
		try {
			versionText.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			versionText.setText("");
		}
	}
}
