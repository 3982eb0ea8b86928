package com.fensanix.ussdfaster.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.prefs.Settings;
import com.fensanix.ussdfaster.prefs.files.BaseListItem;
import com.fensanix.ussdfaster.prefs.files.activities.FileSelectorActivity;
import com.fensanix.ussdfaster.prefs.files.activities.MoreInfoActivity;
import com.fensanix.ussdfaster.prefs.files.activities.RepoSelectorActivity;

/**
 * Allows for choose between online carrier file and user define file
 *
 */
public class CarrierSelectorActivity extends TabActivity {
	
	public static final String EXTRA_SELECTION = "selection";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.carrier_select);

		TabHost tabHost = getTabHost();
		// Same reset as in the main screen, so onCreate always builds the three tabs from an empty
		// host.
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();
		
		// create tab1 -- local files
		appendTabSpec("tabFile", FileSelectorActivity.class, R.string.carrier_file, R.drawable.ic_tab_file);

		// create tab2 -- online
		appendTabSpec("tabRemote", RepoSelectorActivity.class, R.string.carrier_builtin, R.drawable.ic_tab_builtin);
		
		// create tab3 -- more info
		appendTabSpec("tabMore", MoreInfoActivity.class, R.string.carrier_more, R.drawable.ic_tab_more);
		
		// set proper current
		Settings settings = new Settings(this);
		String filePath = settings.getCarrierPath();

		// Index 1 is the tab added second (remote). Any other path, a local file included, selects
		// tab 0. Reordering the appendTabSpec calls breaks this mapping.
		tabHost.setCurrentTab(BaseListItem.isRemoteFile(filePath).booleanValue() ? 1 : 0);
		tabHost.invalidate();
	}

	private void appendTabSpec(String tabTag, Class<?> activityClass, int txtResId, int drawableId)
	{
		TabHost tabHost = getTabHost();
		Intent intent = new Intent().setClass(this, activityClass);
		// Tab tags must be unique within the host. Each caller passes a fixed one.
		TabSpec spec = tabHost.newTabSpec(tabTag)
				.setIndicator(getResources().getString(txtResId),
						getResources().getDrawable(drawableId)).setContent(intent);

		tabHost.addTab(spec);
	}
}
