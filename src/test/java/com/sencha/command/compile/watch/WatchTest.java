/*
 * Tests watching: the Ant fashion-watch task rebuilds CSS when a source or its import changes,
 * calling lock and unlock on the first registered WatchContext around a rebuild and leaving later
 * contexts alone, and the build environment trigger reloads the app's sencha.cfg into a new
 * AppEnvironment that the compile commands then share.
 */
package com.sencha.command.compile.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sencha.TestFiles;
import com.sencha.command.compile.CompileCommands;
import com.sencha.command.environment.AppEnvironment;
import com.sencha.command.environment.BuildEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WatchTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder ();

    /**
     * Context with no watcher or commands that records only its lock and unlock calls, in order.
     */
    static class RecordingContext extends WatchContext
    {
        final List<String> calls = new ArrayList<> ();

        RecordingContext ()
        {
            super (null, null);
        }

        @Override
        public void lockWebServer ()
        {
            calls.add ("lock");
        }

        @Override
        public void unlockWebServer ()
        {
            calls.add ("unlock");
        }
    }

    /**
     * Counts descendant processes of this JVM whose command line holds fashion.js watch.
     */
    private static long fashionProcesses ()
    {
        return ProcessHandle.current ().descendants ()
            .filter (p -> p.info ().commandLine ().orElse ("").contains ("fashion.js watch")).count ();
    }

    @Test
    public void fashionWatchRebuildsLocksOneContextAndStops () throws Exception
    {
        File dir = tmp.getRoot ();
        TestFiles.write (dir, "_vars.scss", "$c: red;\n");
        TestFiles.write (dir, "a.scss", "@import 'vars';\n.a { color: $c; }\n");
        File out = new File (dir, "out/a.css");
        // one is registered before the watch starts and two only later, so the test can tell which
        // context a rebuild uses.
        RecordingContext one = new RecordingContext (), two = new RecordingContext ();
        WatchManager.getInstance ().addWatchContext (one);
        try
        {
            TestFiles.ant (dir, "<fashion-watch inputfile='" + dir + "/a.scss' outputfile='" + out
                + "' fork='true' refname='w' compress='true'/>");
            assertTrue (TestFiles.await (out, ".a{color:red}"));
            // Pauses so calls from the first build arrive before the list is cleared.
            Thread.sleep (500);
            one.calls.clear ();
            TestFiles.write (dir, "_vars.scss", "$c: blue;\n");
            assertTrue (TestFiles.await (out, ".a{color:blue}"));
            Thread.sleep (500);
            // A change to the imported partial gives exactly one lock and then one unlock.
            assertEquals (List.of ("lock", "unlock"), one.calls);

            WatchManager.getInstance ().addWatchContext (two);
            TestFiles.write (dir, "a.scss", "@import 'vars';\n.b { color: $c; }\n");
            assertTrue (TestFiles.await (out, ".b{color:blue}"));
            Thread.sleep (500);
            // After two is added, one still receives the calls, two more, and two gets none, while
            // a single fashion watcher process serves every rebuild.
            assertEquals (2, one.calls.size ());
            assertTrue (two.calls.isEmpty ());
            assertEquals (1, fashionProcesses ());
        }
        finally
        {
            // WatchManager is one shared instance, so the contexts are removed in finally to keep
            // them out of later tests.
            WatchManager.getInstance ().removeWatchContext (one);
            WatchManager.getInstance ().removeWatchContext (two);
            // Stopping a refname that was never started, nosuch, must not fail the build.
            TestFiles.ant (dir, "<fashion-watch stop='true' refname='w'/><fashion-watch stop='true' refname='nosuch'/>");
        }
        // Polls up to 50 times at 100 ms for the watcher to exit.
        for (int i = 0; i < 50 && fashionProcesses () > 0; i++)
        {
            Thread.sleep (100);
        }
        assertEquals (0, fashionProcesses ());
    }

    @Test
    public void triggerReloadsTheAppEnvironment () throws Exception
    {
        File app = tmp.getRoot ();
        TestFiles.write (app, "sencha.cfg", "app.name=first\n");
        AppEnvironment env = new AppEnvironment (app);
        BuildEnvironmentWatcher watcher = new BuildEnvironmentWatcher (env);
        CompileCommands commands = new CompileCommands ();
        WatchContext context = new WatchContext (watcher, commands);
        // The compile token is marked initialized so the test can see the trigger reset it.
        context.getCompileToken ().setInitialized (true);
        TestFiles.write (app, "sencha.cfg", "app.name=second\n");

        // The trigger reports success and swaps in a freshly loaded environment.
        assertTrue (new BuildEnvironmentTrigger ().processTriggerAction (context));

        BuildEnvironment reloaded = watcher.getBuildEnviornment ();
        assertTrue (reloaded instanceof AppEnvironment);
        assertNotSame (env, reloaded);
        assertEquals ("second", reloaded.getConfig ().get ("app.name"));
        // The new environment and its config reach the commands' context and the commands
        // themselves, not only the watcher.
        assertSame (reloaded, commands.getContext ().getBuildEnvironment ());
        assertSame (reloaded.getConfig (), commands.getContext ().getConfiguration ());
        assertSame (reloaded.getConfig (), commands.getConfiguration ());
        assertFalse (context.getCompileToken ().isInitialized ());
    }
}
