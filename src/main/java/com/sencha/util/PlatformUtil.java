/*
 * Tells whether the JVM runs on Windows from the os.name property, ignoring case.
 */
package com.sencha.util;

public class PlatformUtil
{
    public static boolean isWindows ()
    {
        return System.getProperty ("os.name").toLowerCase ().startsWith ("windows");
    }
}
