/*
 * Small string helpers: an emptiness test that treats null as empty, a lenient boolean parse, and
 * a String.format wrapper that takes a single value.
 */
package com.velritec.fgsdk.utils;

public class LibSysUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** "true" in any case is true; anything else, null included, is false. */
    public static boolean toBoolean(String value) {
        return Boolean.parseBoolean(value);
    }

    /** Fills the format's %s with the value, e.g. the api_token into the host URL. */
    public static String FormatString(String format, String value) {
        // A format with more than one specifier that needs an argument throws, because only one
        // value is passed.
        return String.format(format, value);
    }
}
