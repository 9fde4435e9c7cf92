package com.sencha;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import com.sencha.command.BaseSenchaCommands;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Helpers for the tests: files in a folder, the command line, and Ant builds run in a folder.
 */
public class TestFiles
{
    public static File write (File dir, String name, String content) throws IOException
    {
        File file = new File (dir, name);
        file.getParentFile ().mkdirs ();
        Files.writeString (file.toPath (), content);
        return file;
    }

    public static String read (File dir, String name) throws IOException
    {
        return Files.readString (new File (dir, name).toPath ());
    }

    /**
     * Runs the command line as ./sencha does, but raising its errors.
     */
    public static void sencha (String... args)
    {
        BaseSenchaCommands root = new BaseSenchaCommands ();
        root.init ("sencha", null);
        root.dispatch (Arrays.asList (args));
    }

    /**
     * Runs the target "t" holding the given tasks, with both antlibs loaded, in dir.
     */
    public static Project ant (File dir, String tasks) throws IOException
    {
        File build = write (dir, "build.xml", "<project name='p'>"
            + "<taskdef resource='com/sencha/tools/fashion/ant/antlib.xml'/>"
            + "<taskdef resource='com/sencha/command/compass/ant/antlib.xml'/>"
            + "<target name='t'>" + tasks + "</target></project>");
        Project project = new Project ();
        project.init ();
        project.setBaseDir (dir);
        ProjectHelper.configureProject (project, build);
        project.executeTarget ("t");
        return project;
    }

    /**
     * Waits up to ten seconds for the file to hold the text.
     */
    public static boolean await (File file, String text) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            if (file.isFile () && Files.readString (file.toPath ()).contains (text))
            {
                return true;
            }
            Thread.sleep (100);
        }
        return false;
    }
}
