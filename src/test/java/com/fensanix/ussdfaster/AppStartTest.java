/*
 * Robolectric tests of start-up routing and of parcelling commands. The first shows that the
 * welcome screen stays while no carrier is stored and forwards to the main screen once the demo
 * carrier is imported. The second sends demo commands through one Parcel and checks that their
 * fields come back with modifiers and options.
 */
package com.fensanix.ussdfaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;

import com.fensanix.ussdfaster.database.DbAdapter;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.fieldhandlers.select.OptionList;
import com.fensanix.ussdfaster.modifiers.Modifier;
import com.fensanix.ussdfaster.ui.commands.MainActivity;
import com.fensanix.ussdfaster.ui.commands.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsWelcomeUntilACarrierExists() throws Exception {
        // With an empty database, the welcome screen stays open and starts nothing.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // Importing stores the carrier in the database, so a newly built welcome screen finds it.
        Fixtures.importDemo(welcome);
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // This time the welcome screen starts the main screen and finishes itself.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /** Commands travel between screens parcelled, with their fields' modifiers and options. */
    @Test
    public void commandParcelKeepsFieldsModifiersAndOptions() throws Exception {
        Fixtures.importDemo(RuntimeEnvironment.getApplication());
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        // In the demo data, group 0 is Balance, whose command 1 is Top up; group 1 is Services,
        // with Internet first.
        Command topUp = db.getCarrierList().get(0).getGroups().get(0).getCommands().get(1);
        Command internet = db.getCarrierList().get(0).getGroups().get(1).getCommands().get(0);

        // All three commands share one Parcel and are read back in write order, so each read must
        // use up exactly what its write produced; any mismatch in a Field's read order would shift
        // the later reads.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(topUp, 0);
        parcel.writeParcelable(internet, 0);
        // A command made by title, as the recent list makes them, has no field list.
        parcel.writeParcelable(new Command("Recent", "*111#", "*111#", 1L), 0);
        // Rewind to read from the start.
        parcel.setDataPosition(0);
        Field amount = parcel.<Command>readParcelable(Command.class.getClassLoader()).getFields().get(0);
        Field action = parcel.<Command>readParcelable(Command.class.getClassLoader()).getFields().get(0);
        Command recent = parcel.readParcelable(Command.class.getClassLoader());
        parcel.recycle();

        assertEquals("amount", amount.getTag());
        // The complete modifier "0000" pads "50" to four digits, giving "0050".
        assertEquals("0050", Modifier.modify(amount.getModifiers(), "50"));
        OptionList options = (OptionList) action.getCustomData();
        assertEquals(2, options.size());
        // The options are On=1 and Off=0, so index 1 is Off with value "0".
        assertEquals("0", options.get(1).Value);
        assertTrue(action.getModifiers().isEmpty());
        assertEquals("*111#", recent.getTemplate());
        // After the round trip, the recent command's field list is present and empty.
        assertTrue(recent.getFields().isEmpty());
    }
}
