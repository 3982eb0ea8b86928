/*
 * Shows one carrier's commands in a list, with subclasses choosing which commands appear and how a
 * long-pressed one is edited. The carrier and position come from the arguments bundle that
 * getFragmentWithArgs sets, so that bundle must be in place before onCreate reads it. A broadcast
 * receiver, registered in onCreate and removed in onDestroy, lets other code refresh the list
 * through setActualCommands. A tap turns the command into an intent through UssdSender and starts
 * it.
 */
package com.fensanix.ussdfaster.ui.commands;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.adapter.CommandsAdapter;
import com.fensanix.ussdfaster.database.DbAdapter;
import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.receivers.CommandRefresher;
import com.fensanix.ussdfaster.ussd.UssdSender;

import java.util.List;

public abstract class CommandAbstractFragment extends Fragment {
    /**
     * Argument keys shared by getFragmentWithArgs, which writes them, and onCreate, which reads
     * them.
     */
    private static final String KEY_POSITION = "section_number";
    private static final String KEY_CARRIER = "carrier";

    private DbAdapter mDbAdapter;
    private int mPosition;
    private Carrier mCarrier;
    private ListView list;
    private CommandsAdapter mCommandsAdapter;
    private List<Command> mCommands;
    private CommandRefresher refresher;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbAdapter = new DbAdapter(getActivity());
        Bundle bundle = getArguments();
        mCarrier = bundle.getParcelable(KEY_CARRIER);
        mPosition = bundle.getInt(KEY_POSITION);

        mCommands = getActualCommands();

        mCommandsAdapter = new CommandsAdapter(mCommands);
        refresher = new CommandRefresher(this);
        // The receiver is registered on the activity, so onDestroy must unregister it from that
        // same activity. A refresh broadcast has to use exactly this action string.
        getActivity().registerReceiver(refresher, new IntentFilter("com.fensanix.ussdfaster.ui.refresh.commands.ACTION"));
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(refresher);
        super.onDestroy();
    }

    protected abstract List<Command> getActualCommands();

    /*
     refresh dataset
     */
    public void setActualCommands(){
        // The field and the adapter get the same new list, so the click positions below index into
        // what is on screen.
        mCommands = getActualCommands();
        mCommandsAdapter.setCommands(mCommands);
        mCommandsAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_new_fragment, container, false);

        list = (ListView) rootView.findViewById(R.id.list);
        list.setAdapter(mCommandsAdapter);

        // Reloads on each view creation, so a view rebuilt after the fragment was created shows
        // current data.
        setActualCommands();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                startActivity(UssdSender.executeCommand(getActivity(), mCommands.get(i)));
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                editCommand(mCommands.get(i));
                return true;
            }
        });


        return rootView;
    }

    protected abstract void editCommand(Command command);

    /**
     * Sets the arguments on the given fragment and returns that same fragment, so a subclass
     * factory can return it directly. Call it before the fragment is added.
     */
    protected static CommandAbstractFragment getFragmentWithArgs(CommandAbstractFragment fragment, int position, Carrier carrier) {
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        args.putParcelable(KEY_CARRIER, carrier);
        fragment.setArguments(args);
        return fragment;
    }

    public DbAdapter getDbAdapter() {
        return mDbAdapter;
    }

    public int getPosition() {
        return mPosition;
    }

    public Carrier getCarrier() {
        return mCarrier;
    }
}
