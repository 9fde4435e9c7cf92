/*
 * Tests the fashion command with each engine: node by default, Rhino in process with --useRhino,
 * and the engine chosen by --useNode false, covering compress, split, save files, folder input and
 * the slicer rule. It also checks how FashionConfigProvider writes its options file from setters
 * and a config file, and how runProcess, reached by reflection with access forced, treats exit
 * codes.
 */
package com.sencha.command.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sencha.TestFiles;
import com.sencha.exceptions.ExBuild;
import com.sencha.tools.external.BaseExternalCommandRunner;
import com.sencha.tools.fashion.FashionConfigProvider;
import com.sencha.util.CollectionUtil;
import com.sencha.util.FileUtil;
import com.sencha.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FashionCommandTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder ();

    private File dir;

    @Before
    public void sources () throws Exception
    {
        dir = tmp.getRoot ();
        // _vars.scss sets red with !default so save.scss can override it with blue; a.scss has a
        // nested rule and an .x-cmd-slicer rule for the split and slicer checks; bad.scss uses an
        // undefined variable.
        TestFiles.write (dir, "in/_vars.scss", "$color: red !default;\n");
        TestFiles.write (dir, "in/a.scss", "@import 'vars';\n.a {\n  color: $color;\n  .b { margin: 0; }\n}\n"
            + ".x-cmd-slicer { top: 0; }\n");
        TestFiles.write (dir, "save.scss", "$color: blue;\n");
        TestFiles.write (dir, "bad.scss", ".a {\n  color: $nope;\n}\n");
    }

    private String path (String name)
    {
        return new File (dir, name).getPath ();
    }

    @Test
    public void nodeEngineCompilesWithOptions () throws Exception
    {
        // Default run: expanded output, nested rules flattened, slicer rule kept.
        TestFiles.sencha ("fashion", path ("in/a.scss"), path ("out/a.css"));
        assertEquals (".a {\n  color: red;\n}\n\n.a .b {\n  margin: 0;\n}\n\n.x-cmd-slicer {\n  top: 0;\n}\n",
                      TestFiles.read (dir, "out/a.css"));

        // --saveFile supplies blue and --slicer false drops the slicer rule, leaving .a and .a .b;
        // split 2 fits those two rules in one file, so no a_2.css appears.
        TestFiles.sencha ("fashion", "--compress", "--split", "2", "--slicer", "false", "--saveFile", path ("save.scss"),
                path ("in/a.scss"), path ("split/a.css"));
        assertEquals (".a{color:blue}.a .b{margin:0}", TestFiles.read (dir, "split/a.css"));
        assertFalse (new File (dir, "split/a_2.css").exists ());

        TestFiles.write (dir, "in/_uses.scss", ".u { color: $color; }\n");
        // A folder input compiles into the output folder, and the partial _vars.scss gets no CSS.
        TestFiles.sencha ("fashion", "--compress", path ("in"), path ("folder"));
        assertTrue (TestFiles.read (dir, "folder/a.css").startsWith (".a{color:red}"));
        assertFalse (new File (dir, "folder/_vars.css").exists ());

        try
        {
            // The undefined variable makes the node build exit 1, which surfaces as ExBuild.
            TestFiles.sencha ("fashion", "--symbols", path ("bad.scss"), path ("bad.css"));
            fail ("compiled an undefined variable");
        }
        catch (ExBuild ex)
        {
            assertEquals ("Fashion build exited with code : 1", ex.getMessage ());
        }
    }

    @Test
    public void rhinoEngineCompilesInProcess () throws Exception
    {
        // The config nests compress under sencha.fashion and the Rhino run picks it up, giving
        // compressed output.
        TestFiles.write (dir, "cfg.json", "{\"sencha\": {\"fashion\": {\"compress\": true}}}");
        TestFiles.sencha ("fashion", "--useRhino", "true", "--configFile", path ("cfg.json"), "--slicer", "false",
                path ("in/a.scss"), path ("rhino.css"));
        assertEquals (".a{color:red}.a .b{margin:0}", TestFiles.read (dir, "rhino.css"));

        // outputType json writes the rules as a JSON list: .a, .a .b and the slicer rule give
        // three entries, the first with selectors [.a].
        TestFiles.sencha ("fashion", "--useRhino", "true", "--outputType", "json", path ("in/a.scss"), path ("rhino.json"));
        List<?> rules = JsonUtil.fromJson (TestFiles.read (dir, "rhino.json"), List.class);
        assertEquals (3, rules.size ());
        assertEquals (Arrays.asList (".a"), ((Map<?, ?>) rules.get (0)).get ("selectors"));
    }

    @Test
    public void phantomEngineCompilesWithSplitAndSaveFile () throws Exception
    {
        // With split 1 each of the three rules lands in its own file, a.css, a_2.css and a_3.css;
        // save.scss makes .a blue, and the slicer rule stays since slicer is not turned off.
        TestFiles.sencha ("fashion", "--useNode", "false", "--compress", "--split", "1", "--saveFile", path ("save.scss"),
                path ("in/a.scss"), path ("p/a.css"));
        assertEquals (".a{color:blue}", TestFiles.read (dir, "p/a.css"));
        assertEquals (".a .b{margin:0}", TestFiles.read (dir, "p/a_2.css"));
        assertEquals (".x-cmd-slicer{top:0}", TestFiles.read (dir, "p/a_3.css"));
        // System.out is swapped for a buffer to catch the engine's error text, and restored in
        // finally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream ();
        System.setOut (new PrintStream (printed, true));
        try
        {
            TestFiles.sencha ("fashion", "--useNode", "false", path ("bad.scss"), path ("bad.css"));
            fail ("compiled an undefined variable");
        }
        catch (ExBuild ex)
        {
            assertTrue (ex.getMessage ().endsWith (": 1"));
        }
        finally
        {
            System.setOut (out);
        }
        assertTrue (printed.toString (), printed.toString ().contains ("Undefined variable: \"$nope\""));
    }

    private Map<?, ?> options (FashionConfigProvider provider)
    {
        // prepareConfigFile must run before the options file is read.
        provider.prepareConfigFile ();
        return JsonUtil.fromJson (FileUtil.readFile (provider.getOptionsFile ().getPath ()), Map.class);
    }

    @Test
    public void optionsFileOverlaysConfigAndPrunesSlicer () throws Exception
    {
        FashionConfigProvider provider = new FashionConfigProvider ();
        provider.setCompress (true);
        Map<?, ?> options = options (provider);
        assertEquals (true, options.get ("compress"));
        // Gson reads JSON numbers as Double, so the unset split shows as Integer.MAX_VALUE widened
        // to double.
        assertEquals ((double) Integer.MAX_VALUE, options.get ("split"));
        assertEquals (Arrays.asList (), options.get ("prune"));

        // A config file under fashion overrides the setter with compress false, and while slicer
        // stays at its default its prune list loses .x-cmd-slicer, leaving .old.
        provider.setConfigFile (TestFiles.write (dir, "c.json",
            "{\"fashion\": {\"compress\": false, \"prune\": [\".x-cmd-slicer\", \".old\"]}}").getPath ());
        options = options (provider);
        assertEquals (false, options.get ("compress"));
        assertEquals (Arrays.asList (".old"), options.get ("prune"));

        // With slicer off, .x-cmd-slicer is added to prune, and split is read from sencha.fashion,
        // giving 2.0.
        provider.setSlicer (false);
        provider.setConfigFile (TestFiles.write (dir, "s.json", "{\"sencha\": {\"fashion\": {\"split\": 2}}}").getPath ());
        options = options (provider);
        assertEquals (2.0, options.get ("split"));
        assertEquals (Arrays.asList (".x-cmd-slicer"), options.get ("prune"));

        // A config file that does not exist adds nothing, and the setter's compress true holds.
        provider.setConfigFile (path ("missing.json"));
        assertEquals (true, options (provider).get ("compress"));
    }

    /**
     * Runner whose command is sh -c, so the one argument given to runProcess runs as a shell
     * script.
     */
    static class ShellRunner extends BaseExternalCommandRunner
    {
        @Override
        protected List<String> getCommand ()
        {
            return CollectionUtil.wrap ("sh", "-c");
        }
    }

    @Test
    public void processExitCodesZeroAnd130PassOthersRaise () throws Exception
    {
        Method runProcess = FashionCommand.class.getDeclaredMethod ("runProcess",
            BaseExternalCommandRunner.class, List.class, String.class);
        runProcess.setAccessible (true);
        FashionCommand cmd = new FashionCommand ();
        // Exit codes 0 and 130 both return normally.
        runProcess.invoke (cmd, new ShellRunner (), CollectionUtil.wrap ("exit 0"), dir.getPath ());
        runProcess.invoke (cmd, new ShellRunner (), CollectionUtil.wrap ("exit 130"), dir.getPath ());
        try
        {
            // Any other code, here 2, raises an exception naming the code, which reflection wraps
            // in InvocationTargetException.
            runProcess.invoke (cmd, new ShellRunner (), CollectionUtil.wrap ("exit 2"), dir.getPath ());
            fail ("exit 2 passed");
        }
        catch (java.lang.reflect.InvocationTargetException ex)
        {
            assertEquals ("Fashion build exited with code : 2", ex.getCause ().getMessage ());
        }
    }
}
