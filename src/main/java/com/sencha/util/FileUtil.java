/*
 * Wraps file listing, reading, writing and temp files, turning each IOException into an unchecked
 * exception through BasicException.raise; text is always read and written as UTF-8.
 */
package com.sencha.util;

import com.sencha.exceptions.BasicException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileUtil
{
    /**
     * The files under dir, at any depth, whose names end with extension, in path order.
     */
    public static List<File> getAllFilesByExtension (String dir, String extension)
    {
        // The try closes the walk's stream, which holds directory handles open; by default the
        // walk does not follow symbolic links.
        try (Stream<java.nio.file.Path> paths = Files.walk (new File (dir).toPath ()))
        {
            // The test is a plain suffix of the path, so "js" without a dot also matches a name
            // like "xjs"; sorting uses Path's natural order.
            return paths.filter (p -> Files.isRegularFile (p) && p.toString ().endsWith (extension))
                .sorted ().map (java.nio.file.Path::toFile).collect (Collectors.toList ());
        }
        catch (IOException ex)
        {
            throw BasicException.raise (ex);
        }
    }

    public static String readFile (String path)
    {
        try
        {
            return Files.readString (new File (path).toPath (), StandardCharsets.UTF_8);
        }
        catch (IOException ex)
        {
            throw BasicException.raise (ex);
        }
    }

    public static void writeFile (String path, String content)
    {
        writeFile (new File (path), content);
    }

    /**
     * Writes the content, making the parent folders first.
     */
    public static void writeFile (File file, String content)
    {
        try
        {
            // getAbsoluteFile comes first so that a bare name like "a.txt" still has a parent
            // folder, instead of a null parent.
            File parent = file.getAbsoluteFile ().getParentFile ();
            Files.createDirectories (parent.toPath ());
            // Creates the file or truncates an existing one before writing.
            Files.writeString (file.toPath (), content, StandardCharsets.UTF_8);
        }
        catch (IOException ex)
        {
            throw BasicException.raise (ex);
        }
    }

    public static void deleteOnExit (File file)
    {
        file.deleteOnExit ();
    }

    public static File createTmpFile (String prefix, String suffix)
    {
        try
        {
            // Made in the system temp folder; a prefix shorter than three characters makes
            // createTempFile throw IllegalArgumentException, which is not wrapped.
            return File.createTempFile (prefix, suffix);
        }
        catch (IOException ex)
        {
            throw BasicException.raise (ex);
        }
    }
}
