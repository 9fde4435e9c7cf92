/*
 * Wraps one JavaScriptHost shared by every instance: a static initializer sets two stylesheet path
 * variables in it and loads three script files. Each public method then passes its arguments to a
 * named script function in that host and returns the result. Instances hold no state of their own,
 * so they all act on the same script environment.
 */
package com.sencha.tools.fashion;

import com.sencha.logging.SenchaLogManager;
import com.sencha.util.FileUtil;
import com.sencha.util.JavaScriptHost;
import com.sencha.util.Locator;
import com.sencha.util.PathUtil;

import java.io.File;

import org.slf4j.Logger;

public class FashionHost {

	private static final Logger _logger = SenchaLogManager.getLogger();
    private static final String DEFAULT_OUTPUT_TYPE = "css";
    /**
     * Uses the no-argument constructor when debug logging is on, otherwise the two-argument form.
     */
    private static final JavaScriptHost _js = _logger.isDebugEnabled() ?
        new JavaScriptHost() : new JavaScriptHost(false, 9);
    private static String _fashionDir;
    
    static {
        String baseDir = Locator.getBaseDir();
        String fashionDir = Locator.getBaseDir(FashionHost.class);
        _fashionDir = fashionDir;
        // Both variables are set before any script loads, so the loaded files can already read
        // them; each path is the directory string with a slash-terminated suffix appended.
        _js.set("compassPath", fashionDir + "lib/compass/stylesheets/");
        _js.set("blueprintPath", fashionDir + "lib/blueprint/stylesheets/");
        
        // The two files from the tool's base directory load before the wrapper taken from this
        // class's own directory.
        _js.load(new File(baseDir + "ant/JSON.js"));
        _js.load(new File(baseDir + "ant/ant-util.js"));
        _js.load(new File(fashionDir + "fashion-host-wrapper.js"));
    }
    
    public static String getFashionDir() {
        return _fashionDir;
    }

    public String process(String inputFile) {
        return process(inputFile, DEFAULT_OUTPUT_TYPE);
    }    
    
    public String process(String inputFile, String outputType) {
        // Relative paths are resolved on the Java side before the script receives them.
        inputFile = PathUtil.getAbsolutePath(inputFile);
        return _js.call(String.class, "fashionBuild",
                new Object[] { inputFile, outputType });
    }

    public String fullCompile(String inputFile, String outputType) {
        inputFile = PathUtil.getAbsolutePath(inputFile);
        return _js.call(String.class, "fashionFullCompile",
                new Object[] { inputFile, outputType });
    }    
    
    public String getCssCode(String jsCode) {
        return _js.call(String.class, "fashionGetCss",
                new Object[] {jsCode });        
    }

    public Object getTokens(String sass) {
        return _js.call(Object.class, "fashionTokenize", new Object[] { sass });
    }

    public Object getSyntax(String sass) {
        return _js.call(Object.class, "fashionParse", new Object[] { sass, false });
    }

    public void processToFile(String inputFile, String outputFile) {
        processToFile(inputFile, outputFile, DEFAULT_OUTPUT_TYPE);
    }

    public void processToFile(String inputFile, String outputFile, String outputType) {
        outputFile = PathUtil.getAbsolutePath(outputFile);
        // Writes the fashionFullCompile output, not the fashionBuild output that process returns.
        String output = fullCompile(inputFile, outputType);
        FileUtil.writeFile(outputFile, output);
    }
    
    public String compile(String sass) {
        return _js.call(String.class, "fashionCompileCss", new Object[] { sass });
    }
    
    public String jsonEncode(Object obj) {
        return _js.call(String.class, "jsonEncode", new Object[] { obj });
    }
    
    /**
     * Callers that change the returned host change it for every instance.
     */
    public JavaScriptHost getScriptHost() {
        return _js;
    }
}
