package com.fensanix.ussdfaster;

import com.parse.Parse;

import java.lang.reflect.Method;

/**
 * Robolectric creates the application anew for every test in one JVM, while the Parse SDK refuses
 * a second initialisation: this test application (Robolectric picks it up by its name) resets the
 * SDK before qCodes initialises it again.
 */
public class TestqCodes extends qCodes {

    @Override
    public void onCreate() {
        try {
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
