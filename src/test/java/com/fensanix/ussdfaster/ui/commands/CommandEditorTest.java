/*
 * Robolectric tests for CommandEditor, started either from MainActivity's menu and long press or
 * directly with an intent. Most tests import the demo carrier, fill the editor's text fields, pick
 * an options-menu action and then check the stored commands and groups through Fixtures or
 * DbAdapter. Results go back by hand, because activities built separately are not linked: the
 * caller's shadow receives the editor's result code, and the ActivityController is stepped through
 * pause, stop, restart and resume to match when the editor is covered or closed. One test leaves
 * the database empty to reach the import path.
 */
package com.fensanix.ussdfaster.ui.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fensanix.ussdfaster.Fixtures;
import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.database.DbAdapter;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Group;
import com.fensanix.ussdfaster.ui.carrierimport.CarrierSelectorActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Creating, editing, deleting, copying a command and making its shortcut in
 * CommandEditor, reached from the main menu's "add code" or a long press on a command.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandEditorTest {

    /**
     * Created for each test. Each test that needs data imports the demo itself, and the last test
     * deliberately imports nothing.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void addCodeSavesNewCommandIntoTheChosenGroupsList() throws Exception {
        Fixtures.importDemo(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_code));
        // "Add code" starts the editor for a result, and the editor is then built from that
        // captured intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CommandEditor editor = Robolectric.buildActivity(CommandEditor.class, started.intent).setup().get();

        type(editor, "Roaming", "Roaming status", "*200#");
        Spinner groups = (Spinner) editor.findViewById(R.id.spinnerGroup);
        // Position 1 of the group spinner is "Services", the second demo group.
        groups.setSelection(1);
        assertEquals("Services", groups.getSelectedItem().toString());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.actionAddNewCommand));
        idleMainLooper();

        assertTrue(editor.isFinishing());
        // The editor's result is not passed to main on its own, so its result code is handed over
        // here before the page is read.
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
        // "Internet" is already in the demo's "Services" group, and the new command follows it.
        assertEquals(List.of("Internet", "Roaming"), titles(Fixtures.commandPage(main, "Services")));
    }

    /** A blank title and a title the carrier already has are both refused. */
    @Test
    public void newCommandWithBlankOrTakenTitleIsNotSaved() throws Exception {
        Fixtures.importDemo(app);
        CommandEditor editor = Robolectric.buildActivity(CommandEditor.class,
                new Intent(app, CommandEditor.class)).setup().get();

        type(editor, "", "Roaming status", "*200#");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.actionAddNewCommand));
        // A blank title is reported on the title field itself.
        assertEquals(app.getString(R.string.error_blank),
                ((EditText) editor.findViewById(R.id.etCommandTitle)).getError().toString());
        assertFalse(editor.isFinishing());
        // Nothing is stored under the empty title.
        assertNull(Fixtures.storedCommand(app, ""));

        type(editor, "Top up", "Roaming status", "*200#");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.actionAddNewCommand));
        // A title the carrier already has ("Top up") is reported only by a generic error toast.
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // The stored "Top up" keeps its template, so the duplicate did not overwrite it.
        assertEquals("*123*{amount}#", Fixtures.storedCommand(app, "Top up").getTemplate());
    }

    @Test
    public void longPressOpensEditorAndTheEditShowsInTheList() throws Exception {
        Fixtures.importDemo(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView balance = Fixtures.commandPage(main, "Balance");
        // The row is found by title rather than by a fixed position. Its position is also passed
        // as the row id.
        int position = titles(balance).indexOf("Check balance");
        balance.getOnItemLongClickListener().onItemLongClick(balance,
                balance.getChildAt(position), position, position);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CommandEditor editor = Robolectric.buildActivity(CommandEditor.class, started.intent).setup().get();
        assertEquals("Check balance",
                ((EditText) editor.findViewById(R.id.etCommandTitle)).getText().toString());

        ((EditText) editor.findViewById(R.id.etCommandTitle)).setText("Balance now");
        // Saving an existing command uses action_done, while a new command is saved with
        // actionAddNewCommand.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        idleMainLooper();

        assertTrue(editor.isFinishing());
        // The same ListView shows the new title in the old place, without being rebuilt by the
        // test.
        assertEquals(List.of("Balance now", "Top up"), titles(balance));
        // Only the title changed, so the template stays "*111#".
        assertEquals("*111#", Fixtures.storedCommand(app, "Balance now").getTemplate());
    }
    @Test
    public void deleteRemovesTheCommandAfterConfirmation() throws Exception {
        Fixtures.importDemo(app);
        CommandEditor editor = TemplateEditorTest.edit("Top up");

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        // Deleting takes effect only after the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();

        assertNull(Fixtures.storedCommand(app, "Top up"));
        // A success toast is shown when the command is deleted.
        assertEquals(app.getString(R.string.msg_success_delete_command), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void copySavesASecondCommandWithTheFields() throws Exception {
        Fixtures.importDemo(app);
        CommandEditor editor = TemplateEditorTest.edit("Top up");

        // Copy switches the editor to a copy, and the following action_done saves it as a new
        // command titled "Top up (copy)".
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_copy));
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));

        assertTrue(editor.isFinishing());
        Command original = Fixtures.storedCommand(app, "Top up");
        Command copy = Fixtures.storedCommand(app, "Top up (copy)");
        assertEquals(original.getTemplate(), copy.getTemplate());
        assertEquals(original.getGroupId(), copy.getGroupId());
        assertEquals("amount", copy.getFields().get(0).getTag());
        // The original still has one field, so the copy holds fields of its own alongside it.
        assertEquals(1, original.getFields().size());
    }

    @Test
    public void shortcutBroadcastsFormActivityIntentWithTheCommandId() throws Exception {
        Fixtures.importDemo(app);
        long id = Fixtures.storedCommand(app, "Top up").getId();
        CommandEditor editor = TemplateEditorTest.edit("Top up");

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_shortcut));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();

        Intent install = null;
        // Any broadcast may have been sent, so the last install-shortcut broadcast is the one
        // checked.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                install = sent;
            }
        }
        assertEquals("Top up", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(FormActivity.class.getName(), shortcut.getComponent().getClassName());
        // The shortcut's FormActivity intent carries the command id under KEY_COMMAND_ID. The
        // default of 0 would show up here if it were missing.
        assertEquals(id, shortcut.getLongExtra(Command.KEY_COMMAND_ID, 0));
    }

    /**
     * The add-group dialog refuses a blank title and existing ones, the recent-commands group's
     * among them, and selects a new group; closing the editor with no command in it drops it.
     */
    @Test
    public void addGroupRefusesBlankOrExistingTitleAndDropsTheUnusedGroupOnClose() throws Exception {
        Fixtures.importDemo(app);
        ActivityController<CommandEditor> controller = Robolectric.buildActivity(CommandEditor.class,
                new Intent(app, CommandEditor.class)).setup();
        CommandEditor editor = controller.get();

        // Confirming an empty title shows the blank error on the dialog's text field.
        AlertDialog dialog = addGroup(editor, "");
        EditText title = (EditText) shadowOf(dialog).getView();
        assertEquals(app.getString(R.string.error_blank), title.getError().toString());
        title.setText("Balance");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An existing group title is refused and the dialog stays open so the title can be
        // corrected.
        assertEquals(app.getString(R.string.err_group_exists), title.getError().toString());
        assertTrue(dialog.isShowing());
        title.setText("Extra");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // The accepted group becomes the spinner's selection.
        assertEquals("Extra", ((Spinner) editor.findViewById(R.id.spinnerGroup)).getSelectedItem().toString());
        // The group is written to the database as soon as the dialog accepts it, before any
        // command uses it.
        assertTrue(groupTitles().contains("Extra"));

        // Finishing and then pausing is what removes the unused group.
        editor.finish();
        controller.pause();
        assertFalse(groupTitles().contains("Extra"));
    }

    /** A new group outlives the template editor covering the editor and holds the command saved next. */
    @Test
    public void commandSavedIntoANewGroupAfterTheTemplateEditorShowsOnItsPage() throws Exception {
        Fixtures.importDemo(app);
        ActivityController<CommandEditor> controller = Robolectric.buildActivity(CommandEditor.class,
                new Intent(app, CommandEditor.class)).setup();
        CommandEditor editor = controller.get();
        // The template is left empty here and filled through the template editor.
        type(editor, "Trip", "Travel pack", "");
        addGroup(editor, "Travel");

        TemplateEditor templates = TemplateEditorTest.openTemplateEditor(editor);
        // Pausing and stopping the editor while TemplateEditor covers it must not drop the new
        // group, because the editor is not finishing.
        controller.pause().stop();
        templates.findViewById(R.id.btnAddNumbers).performClick();
        FieldEditorActivity numbers = TemplateEditorTest.fieldEditor(templates);
        ((EditText) numbers.findViewById(R.id.etNumbers)).setText("*500#");
        numbers.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        TemplateEditorTest.giveBack(templates, numbers);
        templates.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // Restart, then the result, then resume, matching the order in which a covered activity
        // comes back with a result.
        controller.restart();
        TemplateEditorTest.giveBack(editor, templates);
        controller.resume();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.actionAddNewCommand));
        // Pausing after the save is where an unused group would be dropped; "Travel" now holds
        // "Trip", so it stays.
        controller.pause();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("Trip"), titles(Fixtures.commandPage(main, "Travel")));
        assertEquals("*500#", Fixtures.storedCommand(app, "Trip").getTemplate());
    }

    @Test
    public void withoutCarrierAddCodeLeadsToTheImport() {
        // No demo import, so there is no carrier.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_code));
        CommandEditor editor = Robolectric.buildActivity(CommandEditor.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // With no carrier the editor asks first, and the positive button leads to the carrier
        // import.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();

        assertEquals(CarrierSelectorActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The editor closes after starting the import screen.
        assertTrue(editor.isFinishing());
    }

    /** Opens the add-group dialog and confirms this title. */
    private static AlertDialog addGroup(CommandEditor editor, String title) {
        // Presses the editor's add-group button, which shows the dialog.
        Fixtures.button(editor, R.string.btn_add_group).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private List<String> groupTitles() {
        List<String> titles = new ArrayList<>();
        // Reads the groups straight from the database, so the result does not depend on any
        // screen.
        for (Group group : new DbAdapter(app).getGroupList()) {
            titles.add(group.getTitle());
        }
        return titles;
    }

    private static void type(Activity editor, String title, String description, String template) {
        ((EditText) editor.findViewById(R.id.etCommandTitle)).setText(title);
        ((EditText) editor.findViewById(R.id.etDescription)).setText(description);
        ((EditText) editor.findViewById(R.id.etTemplate)).setText(template);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads from the adapter rather than from the child views, so rows that are not laid out
        // still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Command) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }
}
