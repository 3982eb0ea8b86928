/*
 * Drives the carrier-management, Settings and About screens through Robolectric and checks both
 * what the screens show and what DbAdapter stores afterwards. Each test builds its activity and
 * acts on it through clicks, menu items and the latest AlertDialog. It then reads the result back
 * from the list rows, or from the database through the shared db field. The private helpers idle
 * the main looper before looking at a dialog or a row, so queued main-thread work has run first.
 * Tests that need data import the demo carrier through Fixtures, and one adds a second carrier
 * parsed from inline JSON.
 */
package com.fensanix.ussdfaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.ussdfaster.Fixtures;
import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.database.DbAdapter;
import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.entities.Group;
import com.fensanix.ussdfaster.entities.TitledEntity;
import com.fensanix.ussdfaster.json.JsonParser;
import com.fensanix.ussdfaster.ui.commands.MainActivity;
import com.fensanix.ussdfaster.ui.commands.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Managing carriers, the Settings screen and the About screen. */
@RunWith(RobolectricTestRunner.class)
public class ManageCarrierTest {

    /**
     * Built on the application, so the tests can read back what the activities store; each
     * assertion on carrier, group or command lists goes through it.
     */
    private final DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());

    @Test
    public void createCarriersFromWelcomeScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The content view's first child holds the welcome buttons; the loop clicks the one whose
        // text matches the create-carrier label, since it is matched by text and not by id.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString()
                    .equals(welcome.getString(R.string.btn_create_carrier))) {
                child.performClick();
            }
        }
        // The click only records the start request; the test then builds ManageCarrierActivity
        // itself from that same intent.
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ManageCarrierActivity.class.getName(), intent.getComponent().getClassName());
        ManageCarrierActivity activity = Robolectric.buildActivity(ManageCarrierActivity.class, intent).setup().get();

        // no carrier yet: the add dialog is open at once
        addCarrier(dialog(), "First");
        // A second carrier goes through the menu item, and one dialog is then reused for three
        // tries in a row: blank, duplicate, then a new title.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_carrier));
        AlertDialog dialog = dialog();
        EditText title = addCarrier(dialog, "");
        assertEquals(activity.getString(R.string.error_blank), String.valueOf(title.getError()));
        addCarrier(dialog, "First");
        assertEquals(activity.getString(R.string.err_carrier_exists), String.valueOf(title.getError()));
        // Both refused titles leave the dialog open with an error on the field; only the accepted
        // title closes it.
        assertTrue(dialog.isShowing());
        addCarrier(dialog, "Second");
        assertFalse(dialog.isShowing());

        // The list keeps insertion order: First was added before Second, so Second is also the
        // list's second row.
        assertEquals(List.of("First", "Second"), titles(db.getCarrierList()));
        assertEquals("Second", rowTitle(activity, 1));
    }

    @Test
    public void renameCarrierIgnoresABlankTitle() throws Exception {
        Fixtures.importDemo(RuntimeEnvironment.getApplication());
        // Adds a second carrier after the demo one, so row 0 is still Demo Mobile when rename
        // runs.
        db.saveCarrierTitle("Other");
        ManageCarrierActivity activity = Robolectric.buildActivity(ManageCarrierActivity.class).setup().get();

        // A blank title is ignored and the row keeps its old title; the next call then renames
        // that same row.
        assertEquals("Demo Mobile", rename(activity, ""));
        assertEquals("Renamed", rename(activity, "Renamed"));
        assertEquals(List.of("Renamed", "Other"), titles(db.getCarrierList()));
    }

    @Test
    public void deleteCarrierRemovesItsCommandsAndEmptiedGroups() throws Exception {
        Fixtures.importDemo(RuntimeEnvironment.getApplication());
        // The second carrier has its own group, Own, and also a Balance group, a title the demo
        // carrier uses too; deleting it must drop Own but keep Balance.
        new JsonParser(RuntimeEnvironment.getApplication()).parseCarrier("{\"carrier\": {\"title\": \"Other\","
                + " \"group\": [{\"title\": \"Own\", \"command\": {\"title\": \"Own code\", \"description\": \"d\", \"template\": \"*5#\"}},"
                + " {\"title\": \"Balance\", \"command\": {\"title\": \"Other balance\", \"description\": \"d\", \"template\": \"*6#\"}}]}}");
        ManageCarrierActivity activity = Robolectric.buildActivity(ManageCarrierActivity.class).setup().get();

        assertEquals("Other", rowTitle(activity, 1));
        // Row 1 is Other; its delete icon asks for confirmation, which the positive button gives.
        row(activity, 1).findViewById(R.id.imgDelete).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so the deletion and the list refresh are done before the
        // checks.
        idleMainLooper();

        List<Carrier> carriers = db.getCarrierList();
        assertEquals(List.of("Demo Mobile"), titles(carriers));
        assertEquals(1, ((ListView) activity.findViewById(R.id.listCarriers)).getAdapter().getCount());
        List<String> groups = new ArrayList<>();
        for (Group group : db.getGroupListNoRecent()) {
            groups.add(group.getTitle());
        }
        // Own is gone because no command is left in it, while Balance stays with the demo commands
        // only.
        assertEquals(List.of("Balance", "Services"), groups);
        List<String> commands = new ArrayList<>();
        for (Group group : db.getGroupListNoRecent()) {
            commands.addAll(titles(db.getCommandsByGroupId(group.getId())));
        }
        // Commands are collected group by group in the order getGroupListNoRecent returns, so this
        // also shows that Other balance left Balance.
        assertEquals(List.of("Check balance", "Top up", "Internet"), commands);
    }

    @Test
    public void settingsPreferencesOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // Settings is started for a result, so its intent is read with
        // getNextStartedActivityForResult and not getNextStartedActivity.
        Intent settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();

        // Each preference is clicked by calling its listener, and the screen it opens is read from
        // the settings activity's shadow.
        clickPreference(settings, R.string.key_pref_manage_carrier);
        assertEquals(ManageCarrierActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        clickPreference(settings, R.string.key_pref_about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsSiteLinkAndLogoOpensSite() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The expected address is the string resource with an http scheme in front; the link and
        // the logo must both use it.
        String site = "http://" + about.getString(R.string.developerSite);
        URLSpan[] links = ((TextView) about.findViewById(R.id.developerSite)).getUrls();
        // Exactly one URL span means the site text was linked once.
        assertEquals(1, links.length);
        assertEquals(site, links[0].getURL());

        about.findViewById(R.id.logoImage).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(site, intent.getDataString());
    }

    /** Renames the first row's carrier and returns the title the row shows after. */
    private static String rename(ManageCarrierActivity activity, String title) {
        // Row 0 is the first list position; row maps it to the child on screen.
        row(activity, 0).findViewById(R.id.imgEditTitle).performClick();
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return rowTitle(activity, 0);
    }

    @SuppressWarnings("deprecation")
    private static void clickPreference(SettingsActivity settings, int keyId) {
        // Looks the preference up by its key resource; the assertion fails here instead of on a
        // null listener below.
        android.preference.Preference preference = settings.findPreference(settings.getString(keyId));
        assertNotNull(preference);
        // Invokes the listener directly, so the test relies on the preference having one set.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private static EditText addCarrier(AlertDialog dialog, String title) {
        // The dialog's custom view is the EditText itself; it is returned so callers can read the
        // error after a refused title.
        EditText edit = (EditText) shadowOf(dialog).getView();
        edit.setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any dismissal, error or list refresh from the click happen before the caller
        // checks.
        idleMainLooper();
        return edit;
    }

    private static AlertDialog dialog() {
        // Idles first so a dialog shown by queued work exists; the latest AlertDialog must then be
        // showing, or the test fails.
        idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static View row(ManageCarrierActivity activity, int position) {
        idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.listCarriers);
        // getChildAt counts only rows on screen, so the adapter position is shifted by the first
        // visible position; a row out of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String rowTitle(ManageCarrierActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Keeps list order, so assertions on the result check order as well as content.
     */
    private static List<String> titles(List<? extends TitledEntity> items) {
        List<String> titles = new ArrayList<>();
        for (TitledEntity item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }
}
