package com.fensanix.ussdfaster;

import com.parse.ParseReset;

import java.lang.reflect.Field;

/**
 * Robolectric creates the application anew for every test in one JVM (and picks this class up by
 * its name), while the app keeps process-wide singletons: this resets them first, so each test
 * starts with an empty database and settings, and the Parse SDK, which refuses a second
 * initialisation, is initialised again by qCodes.
 */
public class TestqCodes extends qCodes {

    @Override
    public void onCreate() {
        try {
            ParseReset.reset();
            clear("com.fensanix.ussdfaster.database.FasterOpenHelper");
            clear("com.fensanix.ussdfaster.export.SubmitSettings");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void clear(String className) throws ReflectiveOperationException {
        Field instance = Class.forName(className).getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
