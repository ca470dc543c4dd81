/*
 * Static helpers that guard against null: they run an optional action and test a string or any
 * value for null or emptiness.
 */
package be.jalrato.daisyonlineandroid.framework.core.util;

import be.jalrato.daisyonlineandroid.framework.core.general.Action;

public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * Performs the action if there is one.
     */
    public static void tryPerform(Action action) {
        if (action != null) {
            action.perform();
        }
    }

    public static boolean isNullOrEmpty(String value) {
        // The null test comes first, so isEmpty is never called on null.
        return value == null || value.isEmpty();
    }

    public static <T> boolean notNull(T value) {
        return value != null;
    }
}
