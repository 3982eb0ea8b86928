/*
 * Robolectric tests for TemplateEditor, opened from CommandEditor, and for FieldEditorActivity,
 * opened from it in turn, with each screen started for a result. The template is shown as one row
 * per numbers part or field, and the rows are edited by tapping them, by dragging them or through
 * the add buttons. Each added or edited part comes back as a result and changes the template text,
 * which finally goes back to CommandEditor and is saved there. The package-private helpers edit,
 * openTemplateEditor, fieldEditor and giveBack build each activity from the intent its caller
 * started and deliver the results, and CommandEditorTest and BrowseAndRunTest use them as well.
 */
package com.fensanix.ussdfaster.ui.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.ussdfaster.Fixtures;
import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.fieldhandlers.select.OptionList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The template editor reached from CommandEditor's "Edit template", with its
 * drag-and-drop rows, and the field editor its rows and add buttons open.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateEditorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void templateSplitsIntoRowsAndADragReordersIt() throws Exception {
        Fixtures.importDemo(app);
        CommandEditor editor = edit("Top up");
        TemplateEditor templates = openTemplateEditor(editor);
        ListView rows = (ListView) templates.findViewById(android.R.id.list);
        // "*123*{amount}#" splits into a numbers part, the field shown by its title "Sum" and a
        // trailing "#".
        assertEquals(List.of("*123*", "Sum", "#"), labels(rows));

        // The drag starts on the third row's handle and ends over the first row, at the same x.
        View handle = rows.getChildAt(2).findViewById(R.id.dragHandle);
        View target = rows.getChildAt(0);
        int[] from = new int[2];
        int[] to = new int[2];
        handle.getLocationInWindow(from);
        target.getLocationInWindow(to);
        float x = from[0] + handle.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // Touches go through the activity so the list's drag handling sees a real down and up
        // pair, 50 ms apart.
        templates.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                x, from[1] + handle.getHeight() / 2f, 0));
        templates.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP,
                x, to[1] + target.getHeight() / 2f, 0));
        idleMainLooper();

        // "#" moves to the top, and the template text is rebuilt in the new order with the field
        // written as its tag.
        assertEquals(List.of("#", "*123*", "Sum"), labels(rows));
        assertEquals("#*123*{amount}", text(templates, R.id.etTemplate));
        templates.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        giveBack(editor, templates);
        // The reordered template reaches CommandEditor only through the result that giveBack
        // delivers.
        assertEquals("#*123*{amount}", text(editor, R.id.etTemplate));
    }

    /** A numbers part and a select field with two options make the new command's template. */
    @Test
    public void addedNumbersPartAndSelectFieldAreSavedWithANewCommand() throws Exception {
        Fixtures.importDemo(app);
        // A new command with no template, so the template is built entirely from added parts.
        CommandEditor editor = Robolectric.buildActivity(CommandEditor.class,
                new Intent(app, CommandEditor.class)).setup().get();
        ((EditText) editor.findViewById(R.id.etCommandTitle)).setText("Internet 2");
        ((EditText) editor.findViewById(R.id.etDescription)).setText("Second package");
        TemplateEditor templates = openTemplateEditor(editor);

        templates.findViewById(R.id.btnAddNumbers).performClick();
        FieldEditorActivity numbers = fieldEditor(templates);
        ((EditText) numbers.findViewById(R.id.etNumbers)).setText("*150*");
        numbers.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        giveBack(templates, numbers);

        // Adds a select field, and the editor gives it the tag "action", as the next assertion
        // shows.
        addOnOffOption(templates);

        assertEquals("*150*{action}", text(templates, R.id.etTemplate));
        templates.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        giveBack(editor, templates);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.actionAddNewCommand));

        Command saved = Fixtures.storedCommand(app, "Internet 2");
        assertEquals("*150*{action}", saved.getTemplate());
        assertEquals(1, saved.getFields().size());
        // A select field's custom data is its OptionList, kept in the order the options were
        // entered.
        OptionList options = (OptionList) saved.getFields().get(0).getCustomData();
        assertEquals(2, options.size());
        assertEquals("Off", options.get(1).Text);
        assertEquals("0", options.get(1).Value);
    }

    @Test
    public void tappingARowEditsThatPart() throws Exception {
        Fixtures.importDemo(app);
        CommandEditor editor = edit("Top up");
        TemplateEditor templates = openTemplateEditor(editor);
        ListView rows = (ListView) templates.findViewById(android.R.id.list);

        // Row 0 is the numbers part "*123*", so the field editor opens on its numbers.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        FieldEditorActivity numbers = fieldEditor(templates);
        assertEquals("*123*", text(numbers, R.id.etNumbers));
        ((EditText) numbers.findViewById(R.id.etNumbers)).setText("*124*");
        numbers.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        giveBack(templates, numbers);
        idleMainLooper();

        assertEquals(List.of("*124*", "Sum", "#"), labels(rows));
        templates.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // The edited command comes back in the result extra "command" and is not yet stored.
        assertEquals("*124*{amount}#",
                ((Command) shadowOf(templates).getResultIntent().getExtras().get("command")).getTemplate());
    }
    /** A field added to a stored command through the template editor is stored with it. */
    @Test
    public void selectFieldAddedToAStoredCommandIsSavedWithIt() throws Exception {
        Fixtures.importDemo(app);
        CommandEditor editor = edit("Top up");
        TemplateEditor templates = openTemplateEditor(editor);
        addOnOffOption(templates);
        templates.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        giveBack(editor, templates);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));

        Command saved = Fixtures.storedCommand(app, "Top up");
        // The new field is appended after the trailing "#", and the existing field keeps its place
        // and tag.
        assertEquals("*123*{amount}#{action}", saved.getTemplate());
        assertEquals(2, saved.getFields().size());
        assertEquals("amount", saved.getFields().get(0).getTag());
        assertEquals("action", saved.getFields().get(1).getTag());
        assertEquals(2, ((OptionList) saved.getFields().get(1).getCustomData()).size());
    }

    /** Blank numbers, a blank title, no option and a blank option are refused; the editor stays. */
    @Test
    public void fieldEditorRefusesBlankEntries() throws Exception {
        Fixtures.importDemo(app);
        TemplateEditor templates = openTemplateEditor(edit("Top up"));
        String blank = app.getString(R.string.error_blank);

        templates.findViewById(R.id.btnAddNumbers).performClick();
        FieldEditorActivity numbers = fieldEditor(templates);
        // Confirming without numbers sets the error on the numbers input and keeps the screen
        // open.
        numbers.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(blank, ((EditText) numbers.findViewById(R.id.etNumbers)).getError().toString());
        assertFalse(numbers.isFinishing());

        templates.findViewById(R.id.btnAddSum).performClick();
        FieldEditorActivity sum = fieldEditor(templates);
        sum.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(blank, ((EditText) sum.findViewById(R.id.etFieldTitle)).getError().toString());
        assertFalse(sum.isFinishing());

        templates.findViewById(R.id.btnAddOption).performClick();
        FieldEditorActivity select = fieldEditor(templates);
        select.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // A select field with no options is refused with a toast, not with a field error.
        assertEquals("You have to add at least one option", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.btnAdd).performClick();
        idleMainLooper();
        // An option with a value but blank text is refused on that row's text input.
        option(select, 0, "", "1");
        select.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(blank, ((EditText) optionRow(select, 0).findViewById(R.id.text)).getError().toString());
        assertFalse(select.isFinishing());
    }

    /** Options scrolled out of the list keep their text while more are added and when saved. */
    @Test
    public void selectFieldKeepsOptionsScrolledOutOfView() throws Exception {
        Fixtures.importDemo(app);
        TemplateEditor templates = openTemplateEditor(edit("Top up"));
        templates.findViewById(R.id.btnAddOption).performClick();
        FieldEditorActivity select = fieldEditor(templates);
        // Twelve options are more than the list shows at once, so rows scroll out and their views
        // may be reused. option() scrolls each row into view before typing in it.
        for (int i = 0; i < 12; i++) {
            select.findViewById(R.id.btnAdd).performClick();
            idleMainLooper();
            option(select, i, "Plan " + i, String.valueOf(i));
        }
        select.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));

        // FieldEditorActivity returns the finished field under the extra "field_extra".
        Field saved = (Field) shadowOf(select).getResultIntent().getExtras().get("field_extra");
        OptionList options = (OptionList) saved.getCustomData();
        assertEquals(12, options.size());
        for (int i = 0; i < 12; i++) {
            assertEquals("Plan " + i, options.get(i).Text);
            assertEquals(String.valueOf(i), options.get(i).Value);
        }
    }

    /** Opens the command editor on the stored command with this title, as a long press does. */
    static CommandEditor edit(String title) {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the intent CommandEditor itself creates for a stored command, so this matches the
        // editor that a long press opens.
        return Robolectric.buildActivity(CommandEditor.class,
                CommandEditor.getIntentWithCommand(app, Fixtures.storedCommand(app, title))).setup().get();
    }

    /** Clicks CommandEditor's "Edit template" button and starts the screen it asks for. */
    static TemplateEditor openTemplateEditor(CommandEditor editor) {
        // The editor starts the template editor for a result, and that request intent is reused to
        // build it.
        Fixtures.button(editor, R.string.btn_edit_template).performClick();
        TemplateEditor templates = Robolectric.buildActivity(TemplateEditor.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        // Lets the rows the template editor posts at start-up be laid out before tests read them.
        idleMainLooper();
        return templates;
    }

    static FieldEditorActivity fieldEditor(Activity templates) {
        // Builds whichever field editor the last add button or row tap asked for, using that
        // request intent.
        FieldEditorActivity fields = Robolectric.buildActivity(FieldEditorActivity.class,
                shadowOf(templates).getNextStartedActivityForResult().intent).setup().get();
        idleMainLooper();
        return fields;
    }

    /** Adds a select field with the options On = 1 and Off = 0. */
    private static void addOnOffOption(TemplateEditor templates) {
        templates.findViewById(R.id.btnAddOption).performClick();
        FieldEditorActivity select = fieldEditor(templates);
        select.findViewById(R.id.btnAdd).performClick();
        idleMainLooper();
        option(select, 0, "On", "1");
        select.findViewById(R.id.btnAdd).performClick();
        idleMainLooper();
        option(select, 1, "Off", "0");
        select.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        giveBack(templates, select);
    }

    /** Hands the finished activity's result back to the one that started it. */
    static void giveBack(Activity caller, Activity finished) {
        // Only a finished activity has a final result, so this catches a screen that stayed open.
        assertTrue(finished.isFinishing());
        // The finished activity's own intent identifies the request the caller made, so the shadow
        // can match the result to that request.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idleMainLooper();
    }

    /** Scrolls the option list to this row and returns its view. */
    private static View optionRow(Activity select, int position) {
        ListView options = (ListView) select.findViewById(R.id.lvOptions);
        options.setSelection(position);
        idleMainLooper();
        // Child views are counted from the first visible row, so row 11 with row 5 at the top of
        // the list is child 6.
        return options.getChildAt(position - options.getFirstVisiblePosition());
    }

    private static void option(Activity select, int position, String text, String value) {
        ((EditText) optionRow(select, position).findViewById(R.id.text)).setText(text);
        ((EditText) optionRow(select, position).findViewById(R.id.value)).setText(value);
    }

    private static List<String> labels(ListView rows) {
        List<String> labels = new ArrayList<>();
        // Only rows laid out as children are read, and the short templates in these tests fit on
        // screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvFieldLabel)).getText().toString());
        }
        return labels;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
