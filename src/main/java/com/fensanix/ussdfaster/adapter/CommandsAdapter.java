/*
 * Feeds a ListView one platform two-line row per command, with the title above the description.
 * The list comes from the caller and can be swapped through setCommands.
 */
package com.fensanix.ussdfaster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensanix.ussdfaster.entities.Command;

import java.util.List;

/**
 * Lists commands, one row each with the command's title and description.
 */
public class CommandsAdapter extends BaseAdapter {

    private List<Command> mCommands;

    public CommandsAdapter(List<Command> commands) {
        mCommands = commands;
    }

    /**
     * The list is swapped without notifyDataSetChanged, so the caller must notify the adapter for
     * the ListView to redraw.
     */
    public void setCommands(List<Command> commands) {
        mCommands = commands;
    }

    @Override
    public int getCount() {
        return mCommands.size();
    }

    @Override
    public Command getItem(int position) {
        return mCommands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are bare positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused and only missing ones are inflated, with attachToRoot false
        // because the ListView adds the row itself.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Command command = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(command.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(command.getDescription());
        return view;
    }
}
