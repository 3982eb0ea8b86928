/*
 * Broadcast receiver that makes the given CommandsActivity reload its list by calling
 * setActualCommands on every intent it receives.
 */
package com.fensanix.ussdfaster.activities.commands;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CommandListRefresher extends BroadcastReceiver {

	private final CommandsActivity activity;

	public CommandListRefresher(CommandsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.setActualCommands();
	}

}
