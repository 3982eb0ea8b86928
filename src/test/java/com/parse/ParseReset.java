package com.parse;

/**
 * Undoes Parse.initialize between tests, as Parse.destroy would without its command-cache
 * teardown, which fails when no connectivity listener was ever set up.
 */
public final class ParseReset {

    private ParseReset() {
    }

    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
