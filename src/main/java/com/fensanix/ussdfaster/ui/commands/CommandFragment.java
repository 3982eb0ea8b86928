/*
 * Lists the commands of one of a carrier's groups, using the section number and carrier stored by
 * getFragmentWithArgs, and opens CommandEditor to edit a chosen one.
 */
package com.fensanix.ussdfaster.ui.commands;

import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.entities.Command;

import java.util.List;

public class CommandFragment extends CommandAbstractFragment {

    public static CommandFragment newInstance(int sectionNumber, Carrier carrier) {
        return (CommandFragment)getFragmentWithArgs(new CommandFragment(), sectionNumber, carrier);
	}
	
	public CommandFragment(){
	}

    @Override
    protected void editCommand(Command command) {
        // Started from the hosting activity with request code 2, so the editor's result reaches
        // that activity's onActivityResult, not this fragment's.
        getActivity().startActivityForResult(CommandEditor.getIntentWithCommand(getActivity(), command),
                2);
    }

    @Override
    protected List<Command> getActualCommands() {
        // getPosition() indexes the carrier's group list.
        return getDbAdapter().getCommandsByGroupId(getCarrier().getGroups().get(getPosition()).getId());
    }
}
