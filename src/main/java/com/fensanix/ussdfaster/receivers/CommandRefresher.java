/*
 * Makes a fragment reload its commands when another component broadcasts the refresh action. The
 * receiver only sees it if it has been registered for that action.
 */
package com.fensanix.ussdfaster.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fensanix.ussdfaster.ui.commands.CommandAbstractFragment;

public class CommandRefresher extends BroadcastReceiver {
    private final CommandAbstractFragment fragment;

    public CommandRefresher(CommandAbstractFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.setActualCommands();
    }

    public static void refresh(Context context){
        // The action string must match the one the receiver is registered with.
        Intent intent = new Intent("com.fensanix.ussdfaster.ui.refresh.commands.ACTION");
        context.sendBroadcast(intent);
    }
}
