package com.fensanix.ussdfaster;

import android.content.Context;
import android.provider.ContactsContract;

import com.fensanix.ussdfaster.json.JsonParser;

import devicestub.ContactsStubProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
}
