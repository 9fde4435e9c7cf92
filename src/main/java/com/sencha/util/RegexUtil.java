/*
 * Caches compiled patterns in a concurrent map behind one shared instance, so repeated lookups
 * from any thread reuse the same Pattern.
 */
package com.sencha.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Keeps each compiled pattern for reuse.
 */
public class RegexUtil
{
    private static final RegexUtil _instance = new RegexUtil ();
    private final Map<String, Pattern> _patterns = new ConcurrentHashMap<> ();

    public static RegexUtil getInstance ()
    {
        return _instance;
    }

    public Pattern get (String regex, int flags)
    {
        // The key joins the flags and the regex, so the same text with other flags, as in keys
        // 0:abc and 2:abc, compiles and caches separately.
        return _patterns.computeIfAbsent (flags + ":" + regex, key -> Pattern.compile (regex, flags));
    }
}
