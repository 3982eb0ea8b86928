/*
 * Hosts ExportFragment in its container and reports the start and stop of the screen to UiHelper's
 * analytics hooks.
 */
package com.fensanix.ussdfaster.ui.carrierexport;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.ui.UiHelper;

public class ExportActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export);
		// A restored state means the fragment manager has already recreated the fragment, so
		// adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new ExportFragment()).commit();
		}
	}
	
	protected void onStart() {
		super.onStart();
		UiHelper.onStartAnalytics(this);
	}
	
	protected void onStop() {
		super.onStop();
		UiHelper.onStopAnalytics(this);
	}
	
}
