/*
 * Main tabbed screen that shows either the loaded carrier's command groups as tabs or a single
 * message page, driven by the status of CarrierLoadService. onCreate registers a receiver for the
 * service's status broadcasts and binds to the service. The connection pulls the current status
 * once, and later broadcasts push updates. Both go through
 * CarrierLoadService.applyStatusToDisplayer with this activity as the StatusDisplayer, whose
 * setCarrier and setMessage rebuild the tabs. onDestroy undoes the registration and the binding,
 * and the options menu opens settings or about, or closes the screen.
 */
package com.fensanix.ussdfaster;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import com.admob.android.ads.AdManager;
import com.fensanix.ussdfaster.activities.AboutActivity;
import com.fensanix.ussdfaster.activities.MessageActivity;
import com.fensanix.ussdfaster.activities.SettingsActivity;
import com.fensanix.ussdfaster.activities.commands.GroupActivity;
import com.fensanix.ussdfaster.activities.commands.RecentCommandsActivity;
import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.entities.Group;
import com.fensanix.ussdfaster.prefs.CarrierLoadService;
import com.fensanix.ussdfaster.prefs.LoadingStatus;
import com.fensanix.ussdfaster.prefs.StatusDisplayer;

import java.util.List;
import java.util.Random;

public class USSDFaster extends TabActivity implements StatusDisplayer {

	private CarrierStatusListener carrierStatusListener;
	private ServiceConnection carrierConnection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		// Registered before binding, so a status broadcast sent while the connection is still
		// being set up is not missed.
		registerStatusListener();

		carrierConnection = new ServiceConnection() {

					// Nothing to undo on disconnect; whatever status was last applied stays on
					// screen.
					@Override
					public void onServiceDisconnected(ComponentName name) {
					}

					@Override
					public void onServiceConnected(ComponentName name,
							IBinder binder) {
						// The cast holds only because the bind intent targets CarrierLoadService,
						// whose binder is its own CarrierLoadBinder.
						CarrierLoadService carrierService = ((CarrierLoadService.CarrierLoadBinder) binder)
								.getService();
						// Reads the status once at connect time, so the screen is filled even if
						// no broadcast follows the bind.
						LoadingStatus status = carrierService.getStatus();
						CarrierLoadService.applyStatusToDisplayer(getResources(), status, USSDFaster.this);
					}
				};
		// BIND_AUTO_CREATE starts the service if it is not running and keeps it alive while this
		// activity stays bound.
		bindService(new Intent(this, CarrierLoadService.class), carrierConnection, Context.BIND_AUTO_CREATE);

		configurateAds();
	}

	/**
	 * Releases what onCreate registered and bound, so neither keeps this activity.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(carrierStatusListener);
		unbindService(carrierConnection);
		super.onDestroy();
	}

	/**
	 * The three IDs are distinct values counting up from Menu.FIRST, so onOptionsItemSelected can
	 * tell them apart in its switch.
	 */
	private static final int MENU_SETTINGS = Menu.FIRST;
	private static final int MENU_ABOUT = Menu.FIRST + 1;
	private static final int MENU_QUIT = Menu.FIRST + 2;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SETTINGS, 0, R.string.settins).setIcon(
				android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_ABOUT, 0, R.string.about).setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, MENU_QUIT, 0, R.string.quit).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case MENU_QUIT:
			finish();
			break;
		case MENU_ABOUT:
			showAbout();
			break;
		case MENU_SETTINGS:
			showPreferences();
			break;
		default:
			// Returning false for any other item lets the default menu handling run.
			handled = false;
		}
		return handled;
	}

	@Override
	public void setCarrier(Carrier carrier) {
		TabWidget tw = getTabWidget();
		tw.setVisibility(View.VISIBLE);
		
		TabHost tabHost = getTabHost();

		// setting all tabs in proper position
		tabHost.setCurrentTab(0);
		// Removes tabs left by an earlier setCarrier or setMessage call, so each call rebuilds the
		// host from empty.
		tabHost.clearAllTabs();
		
		Resources resources = getResources();
		
		List<Group> groups = carrier.getGroups();
		Random rand = new Random();

		// create group tabs
		for (Group g : groups) {
			// putExtra only compiles because Group is Serializable or Parcelable; the group
			// travels to GroupActivity under the key "group".
			Intent groupIntent = new Intent().setClass(this, GroupActivity.class);
			groupIntent.putExtra("group", g);

			// The indicator icon comes from Group.getTabIconByTag, which maps the group's icon tag
			// to a drawable resource.
			TabSpec spec = tabHost.newTabSpec("tab" + rand.nextInt()).setIndicator(
					g.getTitle(),
					resources.getDrawable(Group.getTabIconByTag(g.getIcon())))
					.setContent(groupIntent);

			tabHost.addTab(spec);
		}

		//create 'Last contacted' tab
		Intent moreIntent = new Intent().setClass(this, RecentCommandsActivity.class);
		// The Recent tab is always added after the groups, so with three groups it sits at index
		// 3, and with none it is the only tab at index 0.
		TabSpec moreSpec = tabHost
				.newTabSpec("tabRecent")
				.setIndicator(resources.getText(R.string.recent_contacts),
						resources.getDrawable(R.drawable.ic_tab_more))
				.setContent(moreIntent);

		tabHost.addTab(moreSpec);
		
		// redraw tabs
		tabHost.setCurrentTab(0);
		tabHost.invalidate();
		
		//preset proper visibility
		tabHost.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the tab bar and replaces every tab with one MessageActivity page, so the "Message"
	 * label is never seen.
	 */
	@Override
	public void setMessage(String message)
	{
		TabWidget tw = getTabWidget();
		tw.setVisibility(View.GONE);

		TabHost tabHost = getTabHost();

		Intent groupIntent = new Intent().setClass(this, MessageActivity.class);
		groupIntent.putExtra("message", message);
		
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();

		Random rand = new Random();

		TabSpec spec = tabHost.newTabSpec("message" + rand.nextInt())
				.setIndicator("Message").setContent(groupIntent);

		tabHost.addTab(spec);
		
		// Selects the only tab, the message page just added.
		tabHost.setCurrentTab(0);		
	}

	private void showPreferences() {
		Intent settingsActivity = new Intent(getBaseContext(),
				SettingsActivity.class);
		startActivity(settingsActivity);
	}

	private void showAbout() {
		Intent aboutActivity = new Intent(this, AboutActivity.class);
		startActivity(aboutActivity);
	}

	/**
	 * The filter action must equal the action CarrierLoadService broadcasts its status with, or no
	 * updates reach this screen.
	 */
	private void registerStatusListener() {
		carrierStatusListener = new CarrierStatusListener(this);
			
		registerReceiver(carrierStatusListener,
				new IntentFilter("com.fensanix.ussdfaster.prefs.CarrierLoadService.ACTION"));
	}
	
	/**
	 * Only gives AdManager its test-device list; no ad view is set up here.
	 */
	private void configurateAds() {
		AdManager.setTestDevices(new String[] {
			"emulator",
		});
	}
}
