package com.fensanix.ussdfaster.ui.commands;

import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Group;

import java.util.List;

public class CommandFragment extends CommandAbstractFragment {

    public static CommandFragment newInstance(int sectionNumber, Carrier carrier) {
        CommandAbstractFragment fragment = new CommandFragment();
        return (CommandFragment)getFragmentWithArgs(fragment, sectionNumber, carrier);
	}
	
	public CommandFragment(){
	}

    @Override
    protected void editCommand(Command command) {
        // Request code 2 is delivered to the host activity's onActivityResult, not to this
        // fragment.
        getActivity().startActivityForResult(CommandEditor.getIntentWithCommand(getActivity(), command),
                2);
    }

    @Override
    protected List<Command> getActualCommands() {
        // getPosition() indexes the carrier's group list. The element is cast because that list is
        // not typed as Group.
        return getDbAdapter().getCommandsByGroupId(((Group) getCarrier().getGroups().get(getPosition())).getId());
    }
}
