package com.norrator.base;

/**
 * A simple utility class that does nothing.
 */
public final class NoOpHelper {

    /**
     * Has no effect, so removing a call changes no behavior.
     */
    public static void doNothing() {
        // This method intentionally does nothing.
    }
}
