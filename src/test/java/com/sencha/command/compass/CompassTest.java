/*
 * Tests the compass wrapper end to end with a local Ruby and compass: compiling from the command
 * line and from Ant tasks, how Ruby runs with a gem directory or with native off, and the Ant
 * watch task that rebuilds on change and stops by reference. Before each test the fixture writes a
 * partial, _base.scss, imported by one.scss, and a standalone two.scss into a fresh temporary
 * folder.
 */
package com.sencha.command.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sencha.TestFiles;
import com.sencha.exceptions.ExProcess;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompassTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder ();

    private File dir;

    @Before
    public void sources () throws Exception
    {
        dir = tmp.getRoot ();
        TestFiles.write (dir, "sass/_base.scss", "$c: red;\n");
        TestFiles.write (dir, "sass/one.scss", "@import 'base';\n.one { color: $c; }\n");
        TestFiles.write (dir, "sass/two.scss", ".two { top: 0; }\n");
    }

    /**
     * Runs the code and requires an ExProcess with exactly this message; any other exception
     * propagates and fails the test.
     */
    private void assertFails (String expected, Runnable run)
    {
        try
        {
            run.run ();
            fail ("expected " + expected);
        }
        catch (ExProcess ex)
        {
            assertEquals (expected, ex.getMessage ());
        }
    }

    @Test
    public void commandLineCompiles () throws Exception
    {
        TestFiles.sencha ("compass", "compile", "--sass-dir", dir + "/sass", "--css-dir", dir + "/css");
        // Default nested-style output; the partial is inlined into one.css and gets no CSS file of
        // its own.
        assertEquals (".one {\n  color: red; }\n", TestFiles.read (dir, "css/one.css"));
        assertTrue (new File (dir, "css/two.css").isFile ());
        assertFalse (new File (dir, "css/_base.css").exists ());

        // config.rb sets both the output folder, styles, and compressed style, so the second run
        // learns them only through --config, with --workingdir set to dir.
        TestFiles.write (dir, "config.rb", "css_dir = 'styles'\noutput_style = :compressed\n");
        // --ruby-path is given to compass before compile, and --arg carries --force as its single
        // value.
        TestFiles.sencha ("compass", "--ruby-path", "/usr/bin/ruby", "compile", "--config", dir + "/config.rb",
                "--workingdir", dir.getPath (), "--arg", "--force");
        assertEquals (".one{color:red}\n", TestFiles.read (dir, "styles/one.css"));

        // A missing sass folder makes compass exit with 1, which surfaces as ExProcess.
        assertFails ("compass process exited with non-zero code : 1",
                     () -> TestFiles.sencha ("compass", "compile", "--sass-dir", dir + "/nosuch"));
    }

    @Test
    public void rubyRunsNativeWithGemsOrThroughJRuby () throws Exception
    {
        CompassCommands compass = new CompassCommands ();
        // Native Ruby is on by default.
        assertTrue (compass.getNative ());
        compass.setGemDir (dir.getPath ());
        // The Ruby snippet exits 0 only if GEM_HOME equals the gem dir and GEM_PATH equals
        // GEM_HOME, and 3 otherwise.
        String check = "exit(ENV['GEM_HOME'] == '" + dir + "' && ENV['GEM_PATH'] == ENV['GEM_HOME'] ? 0 : 3)";
        Map<String, Object> env = new HashMap<> ();
        // The caller's GEM_HOME of elsewhere must lose to the gem dir, or the snippet would exit
        // 3.
        env.put ("GEM_HOME", "elsewhere");
        compass.runRubyCommand (new String [] { "-e", check }, env);
        // With the gem dir set to other, GEM_HOME no longer equals dir, so the check exits 3.
        compass.setGemDir ("other");
        assertFails ("compass process exited with non-zero code : 3",
                     () -> compass.runRubyCommand (new String [] { "-e", check }));

        // With native off, the same kind of call fails with code 1 even for a script that exits 0.
        compass.setNative (false);
        assertFails ("compass process exited with non-zero code : 1",
                     () -> compass.runRubyCommand (new String [] { "-e", "exit 0" }));
    }

    @Test
    public void antTasksCompileWithRubyPathProperty () throws Exception
    {
        File marker = new File (dir, "marker");
        // myruby is a shell wrapper that touches marker and then runs ruby, so marker shows
        // whether the wrapper was used.
        File ruby = TestFiles.write (dir, "myruby", "#!/bin/sh\ntouch " + marker + "\nexec ruby \"$@\"\n");
        ruby.setExecutable (true);
        TestFiles.write (dir, "config.rb", "output_style = :compressed\n");
        // The first task gives its options as attributes; the second reads config.rb for
        // compressed style and names /usr/bin/ruby directly, so neither runs myruby.
        TestFiles.ant (dir, "<compass dir='" + dir + "' sassdir='" + dir + "/sass' cssdir='" + dir + "/a'"
            + " force='true' boring='true' trace='true' native='true'/>"
            + "<compass-compile dir='" + dir + "' config='" + dir + "/config.rb' sassdir='" + dir + "/sass'"
            + " cssdir='" + dir + "/b' rubypath='/usr/bin/ruby'/>");
        assertEquals (".one {\n  color: red; }\n", TestFiles.read (dir, "a/one.css"));
        assertEquals (".one{color:red}\n", TestFiles.read (dir, "b/one.css"));
        assertFalse (marker.exists ());

        // This build sets native.ruby.path to the wrapper and gives no rubypath, so the task takes
        // the property and marker appears.
        TestFiles.ant (dir, "<property name='native.ruby.path' value='" + ruby + "'/>"
            + "<compass-compile sassdir='" + dir + "/sass' cssdir='" + dir + "/c'/>");
        assertTrue (marker.exists ());
        assertTrue (new File (dir, "c/two.css").isFile ());
    }

    /**
     * Counts descendant processes of this JVM whose command line holds compass watch; a process
     * with no readable command line counts as not matching.
     */
    private static long compassProcesses ()
    {
        return ProcessHandle.current ().descendants ()
            .filter (p -> p.info ().commandLine ().orElse ("").contains ("compass watch")).count ();
    }

    @Test
    public void antWatchRebuildsUntilStopped () throws Exception
    {
        File out = new File (dir, "w/one.css");
        // The Ant call returns while the watcher keeps running; refname cw is the handle the stop
        // task uses later.
        TestFiles.ant (dir, "<compass-watch sassdir='" + dir + "/sass' cssdir='" + dir + "/w' fork='true' refname='cw'/>");
        try
        {
            assertTrue (TestFiles.await (out, "red"));
            Thread.sleep (1100);
            TestFiles.write (dir, "sass/_base.scss", "$c: blue;\n");
            assertTrue (TestFiles.await (out, "blue"));
            // Exactly one compass watch process serves both builds.
            assertEquals (1, compassProcesses ());
        }
        finally
        {
            // Stopping in finally ends the watcher even when an assertion fails.
            TestFiles.ant (dir, "<compass-watch stop='true' refname='cw'/>");
        }
        // Polls up to 50 times at 100 ms, about five seconds, for the process to exit.
        for (int i = 0; i < 50 && compassProcesses () > 0; i++)
        {
            Thread.sleep (100);
        }
        assertEquals (0, compassProcesses ());
    }
}
