package com.fensanix.ussdfaster.ussd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fensanix.ussdfaster.database.MruCommands;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.receivers.CommandRefresher;
import com.fensanix.ussdfaster.ui.commands.FormActivity;

/**
 * Builds the intents that run a command: the form for a command with fields, else the call that
 * dials its code.
 */
public class UssdSender {

    public static Intent executeCommand(Context context, Command command) {
        // Recent commands carry no fields (null), so they are dialled at once.
        if (command.getFields() != null && !command.getFields().isEmpty()) {
            return Command.putToExtras(new Intent(context, FormActivity.class), command);
        }
        return sendUssd(context, command.getTemplate(), command.getTitle());
    }

    /**
     * Records the code among the recent commands, refreshes the lists and returns the call
     * intent; "#" must be encoded (%23) in a tel: URI.
     */
    public static Intent sendUssd(Context context, String code, String title) {
        new MruCommands(context).registerUsage(new Command(title, code, code, 1L));
        CommandRefresher.refresh(context);
        return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(code)));
    }
}
