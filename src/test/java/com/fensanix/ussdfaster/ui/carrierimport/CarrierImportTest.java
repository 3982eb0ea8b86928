/*
 * Tests importing a carrier through CarrierSelectorActivity, from a file on the shadowed external
 * storage or from the repository tab, and the Settings class that stores and loads the chosen
 * path. Tests start the selector from the welcome or main screen, or directly with an isFileFirst
 * extra. They browse the current tab's list with tap, confirm with the use-file menu item, and
 * wait with Fixtures.waitFor for the load to end. They then check the result code, the path stored
 * under Settings.PREF_CARRIER and what DbAdapter holds. Setup mounts storage and makes a carriers
 * folder there, so file tests copy or write their JSON into it.
 */
package com.fensanix.ussdfaster.ui.carrierimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.fensanix.ussdfaster.Fixtures;
import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.database.DbAdapter;
import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.entities.Group;
import com.fensanix.ussdfaster.fileitems.BaseListItem;
import com.fensanix.ussdfaster.fieldhandlers.select.OptionList;
import com.fensanix.ussdfaster.importer.Settings;
import com.fensanix.ussdfaster.modifiers.Modifier;
import com.fensanix.ussdfaster.ui.commands.MainActivity;
import com.fensanix.ussdfaster.ui.commands.WelcomeActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Importing a carrier from a JSON file or from the online repository. */
@RunWith(RobolectricTestRunner.class)
public class CarrierImportTest {

    /**
     * The carriers folder on external storage, made before each test; file tests put their JSON
     * here.
     */
    private File folder;

    @Before
    public void setUp() {
        // A phone with its storage mounted; the file tab opens there when no local path is stored.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "carriers");
        folder.mkdirs();
        Fixtures.registerContacts();
    }

    @Test
    public void welcomeImportFromFileStoresTheCarrierAndGoesToCommands() throws Exception {
        // The demo fixture is copied in so it can be found by browsing the folder.
        Files.copy(Fixtures.DEMO_FILE.toPath(), new File(folder, "demo.json").toPath());
        // A repository address stored earlier is not offered by the file tab.
        storeCarrierPath(Fixtures.REPO_URL);
        ActivityController<WelcomeActivity> welcome =
                Robolectric.buildActivity(WelcomeActivity.class).setup();

        // Starts the selector for a file; the empty box shows the stored repository URL was not
        // carried into the file tab.
        Intent started = click(welcome.get(), R.string.btn_import_file);
        CarrierSelectorActivity selector =
                Robolectric.buildActivity(CarrierSelectorActivity.class, started).setup().get();
        assertTrue(currentFragment(selector) instanceof FileSelectorFragment);
        assertEquals("", box(selector).getText().toString());
        // The file tab opens at the storage root, so the folder is tapped before the file; tapping
        // the file writes its full path into the box.
        tap(selector, "carriers");
        tap(selector, "demo.json");
        String path = new File(folder, "demo.json").getPath();
        assertEquals(path, box(selector).getText().toString());
        shadowOf(selector).clickMenuItem(R.id.action_use_file);
        // Waiting until the selector finishes means the load is over, the carrier stored and the
        // result set.
        Fixtures.waitFor(selector::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // Using the file replaces the stored repository URL with the file's path.
        assertEquals(path, storedCarrierPath());
        List<Carrier> carriers = new DbAdapter(selector).getCarrierList();
        assertEquals(1, carriers.size());
        assertEquals("Demo Mobile", carriers.get(0).getTitle());
        List<Group> groups = carriers.get(0).getGroups();
        assertEquals(2, groups.size());
        Group balance = groups.get(0);
        assertEquals("Balance", balance.getTitle());
        assertEquals(2, balance.getCommands().size());
        // Top up is Balance's second command; its amount field is digits and its modifiers turn 5
        // into 0005.
        Command topUp = balance.getCommands().get(1);
        assertEquals("*123*{amount}#", topUp.getTemplate());
        Field amount = topUp.getFields().get(0);
        assertEquals("digits", amount.getType());
        assertEquals("0005", Modifier.modify(amount.getModifiers(), "5"));
        Group services = groups.get(1);
        assertEquals("Services", services.getTitle());
        Field action = services.getCommands().get(0).getFields().get(0);
        assertEquals("select", action.getType());
        // A select field keeps its options as custom data, an OptionList of text and value pairs.
        OptionList options = (OptionList) action.getCustomData();
        assertEquals(2, options.size());
        assertEquals("On", options.get(0).Text);
        assertEquals("1", options.get(0).Value);
        assertEquals("Off", options.get(1).Text);
        assertEquals("0", options.get(1).Value);

        // Back on the welcome screen, the stored carrier leads straight to the commands.
        welcome.pause().resume();
        // Resuming the welcome screen with a carrier stored starts MainActivity and finishes the
        // welcome screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());
    }

    @Test
    public void aFileThatIsNotACarrierShowsAnErrorStoresNothingAndStays() throws Exception {
        Files.write(new File(folder, "notes.json").toPath(),
                "{\"notes\": [{\"title\": \"Notes\"}]}".getBytes(StandardCharsets.UTF_8));
        // The isFileFirst extra opens the file tab directly, without the welcome screen.
        CarrierSelectorActivity selector = Robolectric.buildActivity(CarrierSelectorActivity.class,
                new Intent().putExtra("isFileFirst", true)).setup().get();
        tap(selector, "carriers");
        tap(selector, "notes.json");
        shadowOf(selector).clickMenuItem(R.id.action_use_file);
        // A failure gives no finish to wait for, so the test waits for any toast.
        Fixtures.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(selector.getString(R.string.error_reading_file), ShadowToast.getTextOfLatestToast());
        assertFalse(selector.isFinishing());
        // A parse failure stores neither a carrier nor any group.
        assertFalse(new DbAdapter(selector).hasCarrier());
        assertTrue(new DbAdapter(selector).getGroupListNoRecent().isEmpty());

        // A typed path to no file cannot be loaded at all.
        ShadowToast.reset();
        // Typing a path skips the browser; a path to no file gives the loading error instead of
        // the reading error.
        box(selector).setText(new File(folder, "missing.json").getPath());
        shadowOf(selector).clickMenuItem(R.id.action_use_file);
        Fixtures.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(selector.getString(R.string.error_loading_carrier), ShadowToast.getTextOfLatestToast());
        assertFalse(selector.isFinishing());
        assertFalse(new DbAdapter(selector).hasCarrier());
    }

    /** Turned while a carrier loads, the screen shows the loading dialog anew and closes once it is stored. */
    @Test
    public void turningThePhoneWhileACarrierLoadsMovesItsDialogToTheNewScreen() throws Exception {
        Files.copy(Fixtures.DEMO_FILE.toPath(), new File(folder, "demo.json").toPath());
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks are queued in held instead of run, so the load stays pending across the
        // recreate below.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<CarrierSelectorActivity> selector = Robolectric.buildActivity(
                CarrierSelectorActivity.class, new Intent().putExtra("isFileFirst", true)).setup();
        tap(selector.get(), "carriers");
        tap(selector.get(), "demo.json");
        shadowOf(selector.get()).clickMenuItem(R.id.action_use_file);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Recreating the activity dismisses the old loading dialog and shows a new one on the new
        // instance while the load is still pending.
        selector.recreate();
        assertFalse(loading.isShowing());
        Dialog moved = ShadowDialog.getLatestDialog();
        assertNotSame(loading, moved);
        assertTrue(moved.isShowing());

        // Running the held tasks finishes the load; the new instance then finishes, closes its
        // dialog and reports RESULT_OK.
        held.forEach(Runnable::run);
        Fixtures.waitFor(selector.get()::isFinishing);
        assertFalse(moved.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector.get()).getResultCode());
        assertEquals("Demo Mobile", new DbAdapter(selector.get()).getCarrierList().get(0).getTitle());
    }

    /** A repository file that is not there fails to load as an IOException. */
    @Test
    public void missingRepositoryFileFailsAsAnIoError() {
        storeCarrierPath("http://127.0.0.1:8000/ukraine/missing.json");
        // loadCarrierJSON must throw IOException for this path, which names no file on the local
        // server.
        assertThrows(IOException.class, new Settings(RuntimeEnvironment.getApplication())::loadCarrierJSON);
    }

    /** A carrier code stored by an older version reads as its repository file; an unknown code as the first. */
    @Test
    public void carrierCodesOfOlderVersionsReadAsRepositoryFiles() {
        Settings settings = new Settings(RuntimeEnvironment.getApplication());
        // getCarrierPath turns a stored code into a repository URL; only the file name at its end
        // is checked.
        storeCarrierPath("2130968578");
        assertTrue(settings.getCarrierPath().endsWith("/ukraine/life.json"));
        storeCarrierPath("9");
        assertTrue(settings.getCarrierPath().endsWith("/ukraine/mts.json"));
    }

    @Test
    public void mainScreenImportFromRepositoryReloadsTheGroups() throws Exception {
        // The repository tab browses the folder of the stored path.
        storeCarrierPath(Fixtures.REPO_URL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // With no carrier stored yet, the pager has a single page.
        assertEquals(1, pager.getAdapter().getCount());

        shadowOf(main).clickMenuItem(R.id.action_import);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        CarrierSelectorActivity selector =
                Robolectric.buildActivity(CarrierSelectorActivity.class, started).setup().get();
        // Started from the main screen with a repository URL stored, the selector opens on the
        // repository tab.
        assertTrue(currentFragment(selector) instanceof RepoSelectorFragment);
        tap(selector, "demo.json");
        // Tapping the file puts its URL in the box, and that URL equals Fixtures.REPO_URL, the
        // stored path.
        assertEquals(Fixtures.REPO_URL, box(selector).getText().toString());
        shadowOf(selector).clickMenuItem(R.id.action_use_file);
        Fixtures.waitFor(selector::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        assertEquals("Demo Mobile", new DbAdapter(selector).getCarrierList().get(0).getTitle());
        // The selector's result is handed to the main screen with receiveResult, which must reload
        // the groups into the pager.
        shadowOf(main).receiveResult(started, shadowOf(selector).getResultCode(),
                shadowOf(selector).getResultIntent());
        // Three pages: the first page, then one each for Balance and Services.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Balance", pager.getAdapter().getPageTitle(1));
        assertEquals("Services", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void welcomeImportFromRepositoryOpensTheRepositoryTab() {
        storeCarrierPath(Fixtures.REPO_URL);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        Intent started = click(welcome, R.string.btn_import_repo);
        CarrierSelectorActivity selector =
                Robolectric.buildActivity(CarrierSelectorActivity.class, started).setup().get();

        assertTrue(currentFragment(selector) instanceof RepoSelectorFragment);
        // The repository tab's box starts with the stored URL.
        assertEquals(Fixtures.REPO_URL, box(selector).getText().toString());
    }

    private static void storeCarrierPath(String path) {
        // commit writes synchronously, so Settings and activities built after this read the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Settings.PREF_CARRIER, path).commit();
    }

    private static String storedCarrierPath() {
        // Null when nothing is stored.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(Settings.PREF_CARRIER, null);
    }

    /** Clicks the welcome screen's button with this text and returns the activity it starts. */
    private static Intent click(Activity activity, int textId) {
        // Fixtures.button finds the button by its text resource; the click must start
        // CarrierSelectorActivity.
        Fixtures.button(activity, textId).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarrierSelectorActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static Fragment currentFragment(CarrierSelectorActivity selector) {
        FragmentTabHost tabs = (FragmentTabHost) selector.findViewById(android.R.id.tabhost);
        // The current tab's tag is used as the fragment tag to find the fragment shown.
        return selector.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
    }

    private static EditText box(CarrierSelectorActivity selector) {
        return (EditText) currentFragment(selector).getView().findViewById(R.id.carrier_file_input);
    }

    /** Waits until the open folder lists the named item, then taps it. */
    private static void tap(CarrierSelectorActivity selector, String name) throws Exception {
        ListView list = (ListView) currentFragment(selector).getView()
                .findViewById(R.id.carrier_file_browser);
        // A one-element array lets the lambda hand the found position back.
        int[] position = {-1};
        Fixtures.waitFor(() -> {
            Dialog loading = ShadowDialog.getLatestDialog();
            // While a loading dialog shows, the list may not hold the folder yet, so the wait goes
            // on.
            if (loading != null && loading.isShowing()) {
                return false;
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((BaseListItem) list.getAdapter().getItem(i)).getName().equals(name)) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Clicks by position with no view; the row id passed is the position too.
        list.performItemClick(null, position[0], position[0]);
    }
}
