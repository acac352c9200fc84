package com.obravex.sysframework.utils;

public class StringUtil {

    /**
     * null gives "", anything else its toString().
     */
    public static String $Str(Object value) {
        // Never returns null, so callers can concatenate or compare directly.
        return value == null ? "" : value.toString();
    }
}
