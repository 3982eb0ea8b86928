/*
 * Lists recently used commands read from MruCommands, using the section number and carrier stored
 * by getFragmentWithArgs.
 */
package com.fensanix.ussdfaster.ui.commands;

import android.os.Bundle;

import com.fensanix.ussdfaster.database.MruCommands;
import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.entities.Command;

import java.util.List;

public class CommandMruFragment extends CommandAbstractFragment {

    private MruCommands mru;

    public static CommandMruFragment newInstance(int sectionNumber, Carrier carrier){
        return (CommandMruFragment)getFragmentWithArgs(new CommandMruFragment(), sectionNumber, carrier);
    }

    public CommandMruFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // mru is assigned before super.onCreate, so getActualCommands can use it from that point
        // on.
        mru = new MruCommands(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void editCommand(Command command) {
    }

    @Override
    protected List<Command> getActualCommands() {
        return mru.getRecent();
    }

}
