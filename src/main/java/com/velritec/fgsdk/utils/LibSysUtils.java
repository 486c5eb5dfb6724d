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
        return String.format(format, value);
    }

    /** A number or a numeric string as an int; anything else gives 0. */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
