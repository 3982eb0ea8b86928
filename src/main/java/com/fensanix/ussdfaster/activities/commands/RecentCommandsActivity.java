/*
 * Commands tab that lists recently used commands from MruCommands and reloads them whenever an
 * ACTION broadcast arrives while the activity exists.
 */
package com.fensanix.ussdfaster.activities.commands;

import android.content.IntentFilter;
import android.os.Bundle;

import com.fensanix.ussdfaster.database.MruCommands;
import com.fensanix.ussdfaster.entities.Command;

import java.util.List;

public class RecentCommandsActivity extends CommandsActivity {
	
	private MruCommands mru;
	private CommandListRefresher refresher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be set before super.onCreate, which calls getCommands and would otherwise read a
		// null mru.
		mru = new MruCommands(this);
		super.onCreate(savedInstanceState);
		
		refresher = new CommandListRefresher(this);
		registerReceiver(refresher, new IntentFilter(ACTION));
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate, so the receiver does not keep this activity.
		unregisterReceiver(refresher);
		super.onDestroy();
	}

	@Override
	protected List<Command> getCommands() {
		return mru.getRecent();
	}
	
}
