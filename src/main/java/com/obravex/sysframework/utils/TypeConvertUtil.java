/*
 * Passes $Str on to StringUtil, so null becomes an empty string.
 */
package com.obravex.sysframework.utils;

public class TypeConvertUtil {

    public static String $Str(Object value) {
        return StringUtil.$Str(value);
    }
}
