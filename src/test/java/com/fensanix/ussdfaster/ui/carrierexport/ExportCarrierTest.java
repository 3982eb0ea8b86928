/*
 * Tests export of a carrier from ExportActivity, both to a JSON file on the shadowed external
 * storage and to the repository through SubmitForm. The submission is checked on a Parse Server
 * reached over local HTTP. File tests tick or clear commands in the export list and save under a
 * typed name. They then parse the written file back through JsonParser to see what it held.
 * Repository tests read the carrier that the export screen puts into the SubmitForm intent and
 * fill in the form. They then query the server's Submits class with the master key to find the
 * stored object.
 */
package com.fensanix.ussdfaster.ui.carrierexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensanix.ussdfaster.Fixtures;
import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.database.DbAdapter;
import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Group;
import com.fensanix.ussdfaster.json.JsonParser;
import com.fensanix.ussdfaster.ui.commands.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Exporting a carrier to a file and submitting it to the cloud repository. */
@RunWith(RobolectricTestRunner.class)
public class ExportCarrierTest {

    /**
     * Base of the Parse Server REST address; the submission test and submits both build their URLs
     * from it.
     */
    private static final String PARSE = "http://127.0.0.1:1337/parse/";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Lets tests delete carriers and read back what parsing stored, as the activities see it.
     */
    private final DbAdapter db = new DbAdapter(app);

    @Before
    public void mountStorage() {
        // Runs before every test so file export sees mounted external storage; one test also
        // writes a file there before exporting.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void exportToFileWritesOnlyTickedCommands() throws Exception {
        Fixtures.importDemo(app);
        // Export is reached through the main screen's menu, and ExportActivity is built from the
        // intent that started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_export));
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // With one carrier the spinner is hidden; the spinner test checks it shows once there are
        // two.
        assertEquals(View.GONE, export.findViewById(R.id.spinnerContainer).getVisibility());

        ExpandableListView list = (ExpandableListView) export.findViewById(R.id.elExportList);
        // Expanding group 0 lays out its command rows. Commands start ticked, so the click on
        // Check balance's box unticks it and every other command must reach the file.
        list.expandGroup(0);
        idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvExportItem)).getText().toString().equals("Check balance")) {
                row.findViewById(R.id.cbExportItem).performClick();
            }
        }
        exportToFile(export, "demo-export");
        // The message is formatted with the typed name and the .json extension the export adds.
        assertEquals(String.format(export.getString(R.string.msg_file_saved_to_sdcard), "demo-export", ".json"),
                ShadowToast.getTextOfLatestToast());

        File file = new File(Environment.getExternalStorageDirectory(), "demo-export.json");
        // The demo carrier is deleted first, so the carrier parsed back is the only one and its
        // contents come from the file alone.
        db.deleteCarrier(db.getCarrierList().get(0));
        new JsonParser(app).parseCarrier(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        List<Carrier> carriers = db.getCarrierList();
        assertEquals(1, carriers.size());
        assertEquals("Demo Mobile", carriers.get(0).getTitle());
        List<String> commands = new ArrayList<>();
        for (Group group : carriers.get(0).getGroups()) {
            for (Command command : group.getCommands()) {
                commands.add(group.getTitle() + "/" + command.getTitle() + " " + command.getTemplate());
            }
        }
        // Each entry is group/title and template; Check balance is missing because it was
        // unticked.
        assertEquals(List.of("Balance/Top up *123*{amount}#", "Services/Internet *150*{action}#"), commands);
        Command topUp = carriers.get(0).getGroups().get(0).getCommands().get(0);
        // The round trip keeps fields: Top up's amount tag with its one modifier, and the custom
        // data of Internet's field.
        assertEquals("amount", topUp.getFields().get(0).getTag());
        assertEquals(1, topUp.getFields().get(0).getModifiers().size());
        assertTrue(carriers.get(0).getGroups().get(1).getCommands().get(0).getFields().get(0).getCustomData() != null);
    }

    @Test
    public void existingFileNameIsRefused() throws Exception {
        Fixtures.importDemo(app);
        File file = new File(Environment.getExternalStorageDirectory(), "taken.json");
        // A file with this name already holds known content; export must refuse and leave that
        // content as it was.
        Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();

        exportToFile(export, "taken");

        assertEquals(String.format(export.getString(R.string.msg_file_exists), "taken", ".json"),
                ShadowToast.getTextOfLatestToast());
        assertEquals("old", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void exportWithoutCarrierShowsMessageAndCloses() {
        // With no carrier stored, the screen shows the message and finishes during setup.
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();

        assertEquals(export.getString(R.string.msg_no_codes_for_export), ShadowToast.getTextOfLatestToast());
        assertTrue(export.isFinishing());
    }

    @Test
    public void spinnerChoosesCarrierAndSelectAllTicksOrClearsEveryGroup() throws Exception {
        Fixtures.importDemo(app);
        // The second carrier Other has groups Own and Balance, and Balance is also a demo group
        // title.
        new JsonParser(app).parseCarrier("{\"carrier\": {\"title\": \"Other\", \"group\": ["
                + "{\"title\": \"Own\", \"command\": {\"title\": \"Own code\", \"description\": \"d\", \"template\": \"*5#\"}},"
                + "{\"title\": \"Balance\", \"command\": {\"title\": \"Other balance\", \"description\": \"d\", \"template\": \"*6#\"}}]}}");
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        assertEquals(View.VISIBLE, export.findViewById(R.id.spinnerContainer).getVisibility());
        ((Spinner) export.findViewById(R.id.spCarrierList)).setSelection(1);
        idleMainLooper();

        View selectAll = export.findViewById(R.id.cbSelectAllGroups);
        // From all ticked, the first click clears every group, so the submitted carrier has none;
        // the second click ticks all again.
        selectAll.performClick();
        // Each call clicks the repository button and reads the carrier from the new intent, so it
        // reflects the ticks at that moment.
        Carrier cleared = submittedCarrier(export);
        assertEquals("Other", cleared.getTitle());
        assertTrue(cleared.getGroups().isEmpty());

        selectAll.performClick();
        List<String> groups = new ArrayList<>();
        for (Group group : submittedCarrier(export).getGroups()) {
            groups.add(group.getTitle() + "/" + group.getCommands().get(0).getTitle());
        }
        // Balance comes before Own, not in the JSON's order, so this pins the order the export
        // gives as well as the content.
        assertEquals(List.of("Balance/Other balance", "Own/Own code"), groups);
    }

    @Test
    public void submissionReachesParseServer() throws Exception {
        Fixtures.importDemo(app);
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        // The repository button starts SubmitForm with the carrier in its intent; the controller
        // is kept so the form can be destroyed later.
        export.findViewById(R.id.btnExpRepo).performClick();
        Intent submitIntent = shadowOf(export).getNextStartedActivity();
        ActivityController<SubmitForm> controller = Robolectric.buildActivity(SubmitForm.class, submitIntent).setup();
        SubmitForm form = controller.get();
        assertEquals("Demo Mobile", text(form, R.id.etCarrier));

        // A unique email per run lets the server query find just this submission even if the
        // server kept earlier ones.
        String email = "submit-" + System.nanoTime() + "@example.org";
        setText(form, R.id.etCountry, "Ukraine");
        setText(form, R.id.etName, "Tester");
        setText(form, R.id.etEmail, email);
        setText(form, R.id.etNote, "note for " + email);
        submitButton(form).performClick();
        // Polls until the form is finishing, then checks the thanks toast.
        Fixtures.waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.msg_thanks_for_export), ShadowToast.getTextOfLatestToast());

        // Exactly one Submits object must have this email; its fields are then matched against the
        // form input.
        JSONArray found = submits("Email", email);
        assertEquals(1, found.length());
        JSONObject submit = found.getJSONObject(0);
        assertEquals("Ukraine", submit.getString("Country"));
        assertEquals("Demo Mobile", submit.getString("Carrier"));
        assertEquals("Tester", submit.getString("Submitter"));
        assertEquals("note for " + email, submit.getString("Note"));
        assertTrue(submit.getBoolean("isNew"));
        Carrier sent = submitIntent.getParcelableExtra("carrier");
        // The attached file, fetched by its URL, must hold the JSON of the carrier that was put in
        // the intent.
        assertEquals(sent.toJson().toString(), get(submit.getJSONObject("File").getString("url")));
        // The createdAt time bounds the script log query, so only entries from this submission on
        // are searched for a line naming sendEmailNotification.
        String since = URLEncoder.encode(submit.getString("createdAt"), "UTF-8");
        Fixtures.waitFor(() -> get(PARSE + "scriptlog?level=info&size=100&from=" + since)
                .contains("\"functionName\":\"sendEmailNotification\""));

        // the next form is filled from this submission
        controller.pause().stop().destroy();
        // The first form is destroyed before this one is built, so the values it shows cannot come
        // from the first form's views.
        SubmitForm next = Robolectric.buildActivity(SubmitForm.class, submitIntent).setup().get();
        assertEquals("Ukraine", text(next, R.id.etCountry));
        assertEquals("Tester", text(next, R.id.etName));
        assertEquals(email, text(next, R.id.etEmail));
    }

    @Test
    public void blankBoxOrNoNetworkSendsNothing() throws Exception {
        Fixtures.importDemo(app);
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        export.findViewById(R.id.btnExpRepo).performClick();
        SubmitForm form = Robolectric.buildActivity(SubmitForm.class,
                shadowOf(export).getNextStartedActivity()).setup().get();
        String note = "unsent " + System.nanoTime();
        setText(form, R.id.etCountry, "Ukraine");
        setText(form, R.id.etName, "Tester");
        setText(form, R.id.etNote, note);

        // With the email left empty, submit sets the blank error on that field and goes no
        // further.
        submitButton(form).performClick();
        assertEquals(form.getString(R.string.error_blank),
                String.valueOf(((EditText) form.findViewById(R.id.etEmail)).getError()));

        setText(form, R.id.etEmail, "unsent@example.org");
        // A null active network makes the form see no connection; it must show the toast and send
        // nothing.
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submitButton(form).performClick();
        assertEquals(form.getString(R.string.msg_turn_internet_on), ShadowToast.getTextOfLatestToast());

        idleMainLooper();
        // No dialog opened and the form stays, and the server has no Submits object with this
        // run's unique note.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(form.isFinishing());
        assertEquals(0, submits("Note", note).length());
    }

    private static void exportToFile(ExportActivity export, String name) {
        // Opens the name dialog, types the name without extension and confirms; the idle lets the
        // write and the toast happen before the caller checks.
        export.findViewById(R.id.btnExpFile).performClick();
        idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    private static Carrier submittedCarrier(ExportActivity export) {
        export.findViewById(R.id.btnExpRepo).performClick();
        // Reads the carrier parcel the export screen put in the SubmitForm intent, without
        // building the form.
        return shadowOf(export).getNextStartedActivity().getParcelableExtra("carrier");
    }

    private static View submitButton(SubmitForm form) {
        // The submit button is not found by id; it is taken as the last child of the note field's
        // parent.
        ViewGroup box = (ViewGroup) ((ViewGroup) form.findViewById(R.id.etNote).getParent());
        return box.getChildAt(box.getChildCount() - 1);
    }

    private static String text(SubmitForm form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    private static void setText(SubmitForm form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** The Submits objects whose key holds the value, read with the master key. */
    private static JSONArray submits(String key, String value) throws Exception {
        // The where clause is a one-key JSON object, URL-encoded; for key Email and value a@b it
        // is the encoding of {"Email":"a@b"}.
        String where = URLEncoder.encode(new JSONObject().put(key, value).toString(), "UTF-8");
        return new JSONObject(get(PARSE + "classes/Submits?where=" + where)).getJSONArray("results");
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Sends the application id and master key headers on every request, so class queries and
        // the script log are read with master rights.
        connection.setRequestProperty("X-Parse-Application-Id", "ussd-app-id");
        connection.setRequestProperty("X-Parse-Master-Key", "ussd-master-key");
        // A non-2xx status makes getInputStream throw, so a failed request fails the test; the
        // body is read as UTF-8 and the connection is closed in every case.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
