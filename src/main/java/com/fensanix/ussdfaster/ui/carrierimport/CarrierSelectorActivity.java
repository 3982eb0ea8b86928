package com.fensanix.ussdfaster.ui.carrierimport;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBarActivity;
import android.widget.TabHost.TabSpec;

import com.fensanix.ussdfaster.R;

/**
 * Allows for choose between online carrier file and user define file
 *
 */
public class CarrierSelectorActivity extends ActionBarActivity {
	
	public static final String EXTRA_SELECTION = "selection";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.carrier_select);

		FragmentTabHost tabHost = getTabHost();
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		// Same reset as in the main screen, so onCreate always builds the tabs from an empty
		// host.
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();
		
		// create tab1 -- local files
		appendTabSpec("tabFile", FileSelectorFragment.class, R.string.carrier_file, R.drawable.ic_tab_file);

		// create tab2 -- online
		appendTabSpec("tabRemote", RepoSelectorFragment.class, R.string.carrier_builtin, R.drawable.ic_tab_builtin);
		
		// Index 1 is the tab added second (remote), shown unless the caller asks for the file tab
		// first. Reordering the appendTabSpec calls breaks this mapping.
		tabHost.setCurrentTab(getIntent().getBooleanExtra("isFileFirst", false) ? 0 : 1);
		tabHost.invalidate();
	}

	private FragmentTabHost getTabHost() {
		return (FragmentTabHost) findViewById(android.R.id.tabhost);
	}

	private void appendTabSpec(String tabTag, Class<?> fragmentClass, int txtResId, int drawableId)
	{
		FragmentTabHost tabHost = getTabHost();
		// Tab tags must be unique within the host. Each caller passes a fixed one.
		TabSpec spec = tabHost.newTabSpec(tabTag)
				.setIndicator(getResources().getString(txtResId),
						getResources().getDrawable(drawableId));

		tabHost.addTab(spec, fragmentClass, null);
	}
}
