/*
 * Tests command-line dispatch and option binding: the root lists its providers, dispatch rejects
 * missing or unknown commands, a Command subclass maps dashed options onto its setters and passes
 * the words left over to execute, and loading the Ant antlibs defines the tasks.
 */
package com.sencha.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sencha.TestFiles;
import com.sencha.command.BaseSenchaCommands;
import com.sencha.command.compass.CompassCommands;
import com.sencha.exceptions.BasicException;

import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandLineTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder ();

    private static BaseSenchaCommands root ()
    {
        BaseSenchaCommands root = new BaseSenchaCommands ();
        // init names the command sencha and gives it no parent.
        root.init ("sencha", null);
        return root;
    }

    @Test
    public void rootListsCompassAndHidesPrivateFashion ()
    {
        String listing = root ().listCommands ();
        // The exact run of spaces pads the name into a column before its description, so a change
        // to that padding fails this check.
        assertTrue (listing, listing.contains ("compass      Wraps execution of compass for sass compilation"));
        // Nothing named fashion may appear in the root listing.
        assertFalse (listing, listing.contains ("fashion"));
    }

    @Test
    public void providersRegisterAtTheRootOnly ()
    {
        CompassCommands compass = new CompassCommands ();
        compass.init ("compass", root ());
        // getCommandName(true) includes the parent's name, giving sencha compass.
        assertEquals ("sencha compass", compass.getCommandName (true));
        String listing = compass.listCommands ();
        assertTrue (listing, listing.contains ("compile") && listing.contains ("watch"));
        // The child lists its own subcommands, but neither compass nor fashion shows up again
        // under it.
        assertFalse (listing, listing.contains ("compass ") || listing.contains ("fashion"));
    }

    @Test
    public void missingOrUnknownCommandFails ()
    {
        // Three cases: no words, an unknown top-level name, and an unknown name under compass;
        // each must raise BasicException before fail is reached.
        for (List<String> args : Arrays.asList (Arrays.<String>asList (), Arrays.asList ("nosuch"),
                                                Arrays.asList ("compass", "nosuch")))
        {
            try
            {
                root ().dispatch (args);
                fail ("dispatched " + args);
            }
            catch (BasicException ex)
            {
                assertTrue (ex.getMessage (), ex.getMessage ().matches ("(Expected a|Unknown) command.*"));
            }
        }
    }

    /**
     * Test command whose setters are matched by option name; trace starts true so the test can see
     * --Trace false turn it off.
     */
    public static class OptionsCommand extends Command
    {
        String sassDir, arg, executed;
        boolean force, trace = true;
        int split;

        public void setSassDir (String sassDir) { this.sassDir = sassDir; }
        public void setArg (String arg) { this.arg = arg; }
        public void setForce (boolean force) { this.force = force; }
        public void setTrace (boolean trace) { this.trace = trace; }
        public void setSplit (int split) { this.split = split; }
        public void execute (String input, String output) { executed = input + ">" + output; }
    }

    @Test
    public void optionsMatchSettersAndLeaveArguments ()
    {
        OptionsCommand cmd = new OptionsCommand ();
        // --sass-dir reaches setSassDir, -FORCE with one dash and in capitals sets force, --arg
        // takes the next word even though it looks like an option, --Trace takes false, and in and
        // out, left over, become execute's two arguments.
        cmd.run (Arrays.asList ("--sass-dir", "S", "in", "-FORCE", "--arg", "--trace", "--Trace", "false",
                                "--split", "3", "out"));
        assertEquals ("S", cmd.sassDir);
        assertTrue (cmd.force);
        assertEquals ("--trace", cmd.arg);
        assertFalse (cmd.trace);
        assertEquals (3, cmd.split);
        assertEquals ("in>out", cmd.executed);
    }

    @Test
    public void badOptionsAndArgumentCountsFail ()
    {
        // Cases: an unknown option, --arg last with no value, a split value that is not a number,
        // and one argument where execute needs two.
        for (List<String> args : Arrays.asList (Arrays.asList ("--nosuch", "x", "a", "b"), Arrays.asList ("a", "b", "--arg"),
                                                Arrays.asList ("--split", "many", "a", "b"), Arrays.asList ("a")))
        {
            try
            {
                new OptionsCommand ().run (args);
                fail ("ran " + args);
            }
            catch (BasicException ex)
            {
                assertTrue (ex.getMessage (), ex.getMessage ().matches ("(Unknown option|Missing value|Expected).*"));
            }
        }
    }

    @Test
    public void antlibsDefineTheTasks () throws Exception
    {
        // An empty target is enough, since configuring the project runs the two taskdefs that
        // register the tasks.
        Project project = TestFiles.ant (tmp.getRoot (), "");
        assertTrue (project.getTaskDefinitions ().keySet ().containsAll (Arrays.asList (
            "fashion", "fashion-watch", "compass", "compass-compile", "compass-watch")));
    }
}
