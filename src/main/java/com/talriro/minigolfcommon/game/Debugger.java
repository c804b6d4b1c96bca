package com.talriro.minigolfcommon.game;

/**
 * Debug output switches and helpers; all output is off in this release.
 */
public class Debugger {

    public static final boolean DEBUG = false;

    public static final boolean VERBOSE_ON = false;

    public static final boolean ASSERT_ON = false;

    public static final boolean EXCEPTION_ON = false;

    /**
     * Checks VERBOSE_ON itself, since not every caller does.
     */
    public static void verbose(String message) {
        if (VERBOSE_ON) {
            System.out.println(message);
        }
    }

    public static void doAssert(boolean condition, String message) {
        if (!condition) {
            System.err.println("Assertion failed: " + message);
        }
    }

    public static void exceptionCaught(Exception e, String where) {
        System.err.println(where);
        e.printStackTrace();
    }
}
