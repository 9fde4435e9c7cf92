/*
 * Tests that FashionHost turns SCSS into CSS both through its generated-script stage and directly,
 * and that the Ant fashion task writes CSS for a single file and for a whole directory. The first
 * test builds inputs in a temporary folder and runs process followed by getCssCode, then checks
 * compiling, tokenizing and the syntax tree. The second runs two task elements and inspects what
 * they write.
 */
package com.sencha.tools.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sencha.TestFiles;
import com.sencha.util.Locator;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FashionHostTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder ();

    @Test
    public void hostBuildsRunsAndParses () throws Exception
    {
        File dir = tmp.getRoot ();
        // The import of 'vars' resolves to the underscore-prefixed _vars.scss beside it, so the
        // nested &.b rule becomes .a.b with $c replaced by red.
        String input = TestFiles.write (dir, "a.scss", "@import 'vars';\n.a { &.b { color: $c; } }\n").getPath ();
        TestFiles.write (dir, "_vars.scss", "$c: red;\n");
        // The options file turns on compressed output and lists .gone for pruning; the later
        // direct compile relies on this host configuration.
        String options = TestFiles.write (dir, "o.json", "{\"compress\": true, \"prune\": [\".gone\"]}").getPath ();

        FashionHost host = new FashionHost ();
        assertEquals (Locator.getBaseDir (FashionHost.class), FashionHost.getFashionDir ());
        host.setConfigFilePath (options);
        String js = host.process (input);
        String css = host.getCssCode (js);
        assertEquals (".a.b{color:red}", css);
        assertEquals (css, host.fullCompile (input, "css"));
        host.processToFile (input, new File (dir, "out/a.css").getPath ());
        assertEquals (css, TestFiles.read (dir, "out/a.css"));

        // Compressed output drops whitespace and the pruned .gone rule, leaving only .x with $t
        // substituted.
        assertEquals (".x{top:0}", host.compile ("$t: 0;\n.x { top: $t; }\n.gone { top: 1px; }"));
        assertEquals (5, ((List<?>) host.getTokens (".x { top: 0; }")).size ());
        String tree = host.jsonEncode (host.getSyntax (".x { top: 0; }"));
        assertTrue (tree, tree.contains ("\"selector\":\".x\"") && tree.contains ("\"prop\":\"top\""));
    }

    @Test
    public void fashionTaskWritesCssAndScript () throws Exception
    {
        File dir = tmp.getRoot ();
        TestFiles.write (dir, "sass/site.scss", ".a { top: 0; }\n.x-cmd-slicer { top: 1px; }\n");
        TestFiles.write (dir, "sass/deep/more.scss", ".m { top: 2px; }\n");
        TestFiles.write (dir, "sass/_part.scss", ".p { top: $unset; }\n");
        String file = new File (dir, "sass/site.scss").getPath ();
        // The first element compiles one file with slicer off; the second compiles the whole sass
        // directory, including its nested deep folder, into all.
        TestFiles.ant (dir, "<fashion file='" + file + "' tofile='" + dir + "/one.css' slicer='false'/>"
            + "<fashion file='" + dir + "/sass' tofile='" + dir + "/all'/>");

        // Without an options file the output is expanded, with two-space indentation.
        assertEquals (".a {\n  top: 0;\n}\n", TestFiles.read (dir, "one.css"));
        assertFalse (TestFiles.read (dir, "sass/site.scss.js").contains (".x-cmd-slicer"));
        assertTrue (TestFiles.read (dir, "all/site.css").contains (".x-cmd-slicer {"));
        assertTrue (TestFiles.read (dir, "all/site.css.js").startsWith ("(function"));
        assertEquals (".m {\n  top: 2px;\n}\n", TestFiles.read (dir, "all/more.css"));
        // The underscore partial gets no CSS file of its own.
        assertFalse (new File (dir, "all/_part.css").exists ());
    }
}
