/*
 * Base list screen for commands: subclasses supply getCommands, and onCreate wraps the result in a
 * CommandsAdapter. Tapping a row asks UssdSender for the intent that runs that command and starts
 * it. setActualCommands can be called again at any time, as CommandListRefresher does, to swap in
 * a fresh adapter.
 */
package com.fensanix.ussdfaster.activities.commands;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fensanix.ussdfaster.adapter.CommandsAdapter;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.ussd.UssdSender;

import java.util.List;

public abstract class CommandsActivity extends ListActivity implements AdapterView.OnItemClickListener {
	
	public static final String ACTION = "com.fensanix.ussdfaster.activities.commands.RecentCommandsActivity.ACTION";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getCommands runs here, inside super.onCreate of every subclass, so any state it reads
		// must be set before that call.
		setActualCommands();
		ListView list = getListView();
		list.setTextFilterEnabled(true);
		list.setOnItemClickListener(this);
	}
	
	public void setActualCommands()
	{
		setListAdapter(new CommandsAdapter(getCommands()));
	}
		
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Command c = (Command)getListView().getItemAtPosition(position);
		Intent intent = UssdSender.executeCommand(this, c);
				
		startActivity(intent);	
	}
	
	protected abstract List<Command> getCommands();
}
