/*
 * Lets the user pick which of a carrier's commands to export from a two-level list, with groups as
 * parents and commands as children. All ticks live in one identity set of Command objects shared
 * by both levels, so a group row's state is derived from its commands rather than stored.
 * getExportCarrier later reads that set to build a new Carrier that holds only the ticked
 * commands.
 */
package com.fensanix.ussdfaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * A carrier's groups with their commands, each with a check box, all ticked at first. A group's
 * box ticks or clears all its commands and shows ticked while all of them are.
 */
public class ExportAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater mInflater;
    private Carrier mCarrier;
    /**
     * Keyed by object identity, so a command matches only as the very instance held by mCarrier,
     * never by equal contents.
     */
    private final Set<Command> mChecked = Collections.newSetFromMap(new IdentityHashMap<Command, Boolean>());

    public ExportAdapter(Context context, Carrier carrier) {
        mInflater = LayoutInflater.from(context);
        // setCarrier ticks every command, which gives the all-ticked start.
        setCarrier(carrier);
    }

    public void setCarrier(Carrier carrier) {
        mCarrier = carrier;
        checkAllGroups();
    }

    public void checkAllGroups() {
        // Needs each group to carry its command list here; a group read without commands would
        // have none to add.
        for (Group group : mCarrier.getGroups()) {
            mChecked.addAll(group.getCommands());
        }
        notifyDataSetChanged();
    }

    public void unCheckAllGroups() {
        mChecked.clear();
        notifyDataSetChanged();
    }

    /**
     * The chosen carrier's title with only the ticked commands, in groups that keep at least one.
     */
    public Carrier getExportCarrier() {
        Carrier export = new Carrier();
        export.setTitle(mCarrier.getTitle());
        List<Group> groups = new ArrayList<Group>();
        // Groups and commands keep their order. For example, groups A(x,y) and B(z) with only y
        // ticked give a single group A(y).
        for (Group group : mCarrier.getGroups()) {
            List<Command> commands = new ArrayList<Command>();
            for (Command command : group.getCommands()) {
                if (mChecked.contains(command)) {
                    commands.add(command);
                }
            }
            // A group with nothing ticked is dropped rather than exported empty.
            if (!commands.isEmpty()) {
                // The copy carries only the title and the ticked commands; the group's id is not
                // copied, and neither is the carrier's.
                Group exportGroup = new Group();
                exportGroup.setTitle(group.getTitle());
                exportGroup.setCommands(commands);
                groups.add(exportGroup);
            }
        }
        export.setGroups(groups);
        return export;
    }

    @Override
    public int getGroupCount() {
        return mCarrier.getGroups().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getCommands().size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return mCarrier.getGroups().get(groupPosition);
    }

    @Override
    public Command getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getCommands().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        Group group = getGroup(groupPosition);
        // The group row is bound to all its commands, so its box shows ticked only when every one
        // is ticked; a group with no commands shows ticked, since containsAll of an empty list is
        // true.
        return bindRow(view, parent, group.getTitle(), group.getCommands());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        Command command = getChild(groupPosition, childPosition);
        // A singleton lets a single command go through the same binding as a whole group.
        return bindRow(view, parent, command.getTitle(), Collections.singleton(command));
    }

    /** A row whose box shows ticked while all these commands are, and ticks or clears them all. */
    private View bindRow(View view, ViewGroup parent, String title, final Collection<Command> commands) {
        if (view == null) {
            view = mInflater.inflate(R.layout.export_list_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.tvExportItem)).setText(title);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbExportItem);
        // Rows are recycled, so the tick is recomputed on every bind rather than left from the
        // row's previous item.
        checkBox.setChecked(mChecked.containsAll(commands));
        // A fresh listener per bind replaces the one left from the row's earlier item, capturing
        // this row's commands.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself when onClick runs, so isChecked is the
                // new state to apply.
                if (((CheckBox) v).isChecked()) {
                    mChecked.addAll(commands);
                } else {
                    mChecked.removeAll(commands);
                }
                // Redraws both levels, so a group row follows a child change and children follow a
                // group change.
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
