package com.fensanix.ussdfaster;

import android.app.Activity;
import android.content.Context;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fensanix.ussdfaster.database.DbAdapter;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Group;
import com.fensanix.ussdfaster.json.JsonParser;
import com.fensanix.ussdfaster.ui.commands.CommandAbstractFragment;
import com.fensanix.ussdfaster.ui.commands.MainActivity;

import devicestub.ContactsStubProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared test data and waits. The demo carrier is the repository stand-in's file: groups
 * "Balance" (a command without fields, "*111#", and "Top up", "*123*{amount}#" with a digits
 * field padded by a complete modifier "0000") and "Services" ("Internet", "*150*{action}#" with a
 * select field of options On=1 and Off=0).
 */
public final class Fixtures {

    public static final File DEMO_FILE = new File("stubs/repo/ukraine/demo.json");
    /** The repository stand-in that .ci/run starts (Python's http.server over stubs/repo). */
    public static final String REPO_URL = "http://127.0.0.1:8000/ukraine/demo.json";

    private Fixtures() {
    }

    public static String demoJson() throws Exception {
        return new String(Files.readAllBytes(DEMO_FILE.toPath()), StandardCharsets.UTF_8);
    }

    public static void importDemo(Context context) throws Exception {
        new JsonParser(context).parseCarrier(demoJson());
    }

    /** Registers the contacts provider stand-in, as a phone would have its contacts provider. */
    public static ContactsStubProvider registerContacts() {
        return Robolectric.buildContentProvider(ContactsStubProvider.class)
                .create(ContactsContract.AUTHORITY).get();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The stored command with this title, or null. */
    public static Command storedCommand(Context context, String title) {
        DbAdapter db = new DbAdapter(context);
        for (Group group : db.getGroupList()) {
            for (Command command : db.getCommandsByGroupId(group.getId())) {
                if (command.getTitle().equals(title)) {
                    return command;
                }
            }
        }
        return null;
    }

    /** The button on this screen that shows this text. */
    public static Button button(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found,
                activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    /** Shows the main screen's page with this title and returns its command list. */
    public static ListView commandPage(MainActivity main, String title) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.equals(pager.getAdapter().getPageTitle(i).toString())) {
                pager.setCurrentItem(i);
                ShadowLooper.idleMainLooper();
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (f instanceof CommandAbstractFragment && ((CommandAbstractFragment) f).getPosition() == i) {
                        return (ListView) f.getView().findViewById(R.id.list);
                    }
                }
            }
        }
        throw new AssertionError("no page " + title);
    }
}
