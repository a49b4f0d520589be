package com.taltenor.apps.carexs.dialogs;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Null-safe equality: two nulls are equal, a null and a string are not.
     */
    public static boolean areEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
