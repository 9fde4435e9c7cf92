/*
 * Small string helpers for null-or-empty checks, defaults and joining items with a separator
 * between them.
 */
package com.sencha.util;

import java.util.Arrays;

public class StringUtil
{
    public static final String NewLine = System.lineSeparator ();

    public static boolean isNullOrEmpty (String value)
    {
        return value == null || value.isEmpty ();
    }

    public static String defaultString (String value, String defaultValue)
    {
        // An empty string counts as missing, so it also yields the default.
        return isNullOrEmpty (value) ? defaultValue : value;
    }

    public static String join (Object[] items, String separator)
    {
        return join (Arrays.asList (items), separator);
    }

    public static String join (Iterable<?> items, String separator)
    {
        StringBuilder text = new StringBuilder ();
        // before is empty for the first item and the separator afterwards, so joining [a, b, c]
        // with "," gives a,b,c with no trailing separator; no items gives an empty string.
        String before = "";
        for (Object item : items)
        {
            text.append (before).append (item);
            before = separator;
        }
        return text.toString ();
    }
}
