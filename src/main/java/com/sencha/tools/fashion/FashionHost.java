/*
 * Runs Fashion inside the JVM through a JavaScriptHost. The constructor fills one script host with
 * helper scripts and a Fashion wrapper, and each public method forwards to a named JavaScript
 * function in that host and returns what it gives back. setConfigFilePath should be called before
 * compiling so the wrapper reads the current options file.
 */
package com.sencha.tools.fashion;

import com.sencha.logging.SenchaLogManager;
import com.sencha.util.FileUtil;
import com.sencha.util.JavaScriptHost;
import com.sencha.util.Locator;
import com.sencha.util.PathUtil;

import java.io.File;

import org.slf4j.Logger;

public class FashionHost
{
    private static final Logger _logger = SenchaLogManager.getLogger ();

    private static final String DEFAULT_OUTPUT_TYPE = "css";

    private JavaScriptHost _js;
    /**
     * Static yet assigned by each constructor, so it is null until a FashionHost has been built
     * and afterwards holds the last one's directory.
     */
    private static String _fashionDir;

    public FashionHost ()
    {
        final String baseDir = Locator.getBaseDir ();
        final String fashionDir = Locator.getBaseDir (FashionHost.class);

        _fashionDir = fashionDir;

        _js = _logger.isDebugEnabled () ? new JavaScriptHost () : new JavaScriptHost (false, 9);
        // Paths are joined by plain concatenation, so they resolve correctly only when the base
        // directories end with a separator.
        _js.set ("compassPath", fashionDir + "lib/compass/stylesheets/");
        _js.set ("blueprintPath", fashionDir + "lib/blueprint/stylesheets/");
        _js.load (new File (baseDir + "ant/JSON.js"));
        _js.load (new File (baseDir + "ant/ant-util.js"));
        _js.load(new File(baseDir + "rhino-require.js"));
        // The Fashion wrapper is loaded last, after the JSON, ant-util and require helper scripts.
        _js.load (new File (fashionDir + "fashion-host-wrapper.js"));
    }

    public static String getFashionDir ()
    {
        return _fashionDir;
    }

    public String process (String inputFile)
    {
        return process (inputFile, DEFAULT_OUTPUT_TYPE);
    }

    public String process (String inputFile, String outputType)
    {
        // A relative input is resolved against the JVM's current directory before the script sees
        // it.
        inputFile = PathUtil.getAbsolutePath (inputFile);
        return _js.call (String.class, "fashionBuild", inputFile, outputType);
    }

    public String fullCompile (String inputFile, String outputType)
    {
        inputFile = PathUtil.getAbsolutePath (inputFile);
        return _js.call (String.class, "fashionFullCompile", inputFile, outputType);
    }

    public String getCssCode (String jsCode)
    {
        return _js.call (String.class, "fashionGetCss", jsCode);
    }

    public Object getTokens (String sass)
    {
        return _js.call (Object.class, "fashionTokenize", sass);
    }

    public Object getSyntax (String sass)
    {
        return _js.call (Object.class, "fashionParse", sass, false);
    }

    public void processToFile (String inputFile, String outputFile)
    {
        processToFile (inputFile, outputFile, DEFAULT_OUTPUT_TYPE);
    }

    /**
     * Uses fullCompile rather than process, writing the full returned string to the absolute
     * output path.
     */
    public void processToFile (String inputFile, String outputFile, String outputType)
    {
        outputFile = PathUtil.getAbsolutePath (outputFile);

        String output = fullCompile (inputFile, outputType);

        FileUtil.writeFile (outputFile, output);
    }

    public String compile (String sass)
    {
        return _js.call (String.class, "fashionCompileCss", sass);
    }

    public String jsonEncode (Object obj)
    {
        return _js.call (String.class, "jsonEncode", obj);
    }

    public JavaScriptHost getScriptHost ()
    {
        return _js;
    }

    public void setConfigFilePath(String path) {
        // Hands the path to the script's setOptionsFile function and discards any return value.
        _js.call ("setOptionsFile", path);
    }
}
