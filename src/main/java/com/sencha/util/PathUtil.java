/*
 * Static helpers over java.io.File that join, canonicalize, absolutize and test paths, raising the
 * IOException that canonicalization can throw through BasicException.
 */
package com.sencha.util;

import com.sencha.exceptions.BasicException;

import java.io.File;
import java.io.IOException;

public class PathUtil
{
    public static String join (String... parts)
    {
        // parts must hold at least one entry, since parts[0] is read first; join("a", "b", "c")
        // gives a, b and c joined by the platform separator.
        File file = new File (parts [0]);
        for (int i = 1; i < parts.length; i++)
        {
            file = new File (file, parts [i]);
        }
        return file.getPath ();
    }

    public static File getCanonicalFile (String path)
    {
        try
        {
            // The canonical form resolves "." and ".." segments and, where the file system allows,
            // symbolic links.
            return new File (path).getCanonicalFile ();
        }
        catch (IOException ex)
        {
            throw BasicException.raise (ex);
        }
    }

    public static String getCanonicalPath (String path)
    {
        return getCanonicalFile (path).getPath ();
    }

    public static String getCanonicalPath (File file)
    {
        return getCanonicalPath (file.getPath ());
    }

    public static String getAbsolutePath (String path)
    {
        return new File (path).getAbsolutePath ();
    }

    public static boolean exists (String path)
    {
        return new File (path).exists ();
    }

    /**
     * "a//b///c" gives "a/b/c".
     */
    public static String removeDuplicatePathSeparators (String path)
    {
        // A run of two or more slashes of either kind becomes one platform separator, while single
        // separators stay as they are; a backslash separator is doubled because a backslash is
        // special in a replacement string.
        return path.replaceAll ("[/\\\\]{2,}", File.separator.replace ("\\", "\\\\"));
    }
}
