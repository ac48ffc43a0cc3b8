package com.dorviza.util;

public final class StringUtils {

    private StringUtils() {
    }

    /** @return true when the string is neither null nor empty */
    public static boolean checkForValue(String value) {
        return value != null && !value.isEmpty();
    }
}
