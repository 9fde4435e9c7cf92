/*
 * Runs the Fashion SASS compiler scripts inside a JavaScript host and exposes their global
 * functions as Java methods. The constructor sets the compass and blueprint library paths, then
 * loads JSON, utility and require scripts from the tool base dir before loading the wrapper script
 * from this class's own base dir. Each public method calls one named script function with its
 * arguments and returns the result as a String or an Object. Each instance has its own script
 * host, but the fashion dir is static and is overwritten by every construction.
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

    private JavaScriptHost _js;
    /**
     * This is shared by all instances: it is null until the first constructor runs, and each later
     * constructor sets it again.
     */
    private static String _fashionDir;

    public FashionHost() {
        String baseDir = Locator.getBaseDir();
        String fashionDir = Locator.getBaseDir( FashionHost.class );

        _fashionDir = fashionDir;

        // With debug logging enabled the default host is used; otherwise the host is built with
        // the two-argument form.
        _js = _logger.isDebugEnabled() ? new JavaScriptHost() : new JavaScriptHost( false, 9 );

        // These are plain string concatenations, so fashionDir must end with a separator for the
        // library paths to land inside it.
        _js.set( "compassPath", fashionDir + "lib/compass/stylesheets/" );
        _js.set( "blueprintPath", fashionDir + "lib/blueprint/stylesheets/" );

        // The helper scripts load before the wrapper, in this order, so the wrapper can use what
        // they define.
        _js.load( new File( baseDir + "ant/JSON.js" ) );
        _js.load( new File( baseDir + "ant/ant-util.js" ) );
        _js.load( new File( baseDir + "rhino-require.js" ) );

        _js.load( new File( fashionDir + "fashion-host-wrapper.js" ) );
    }

    public static String getFashionDir() {
        return _fashionDir;
    }

    public String process( String inputFile ) {
        return process( inputFile, DEFAULT_OUTPUT_TYPE );
    }

    /**
     * Relative input paths are resolved against the JVM's current directory before the script sees
     * them.
     */
    public String process( String inputFile, String outputType ) {
        inputFile = PathUtil.getAbsolutePath( inputFile );
        return _js.call( String.class, "fashionBuild", new Object[] { inputFile, outputType } );
    }

    public String fullCompile( String inputFile, String outputType ) {
        inputFile = PathUtil.getAbsolutePath( inputFile );
        return _js.call( String.class, "fashionFullCompile", new Object[] { inputFile, outputType } );
    }

    public String getCssCode( String jsCode ) {
        return _js.call( String.class, "fashionGetCss", new Object[] { jsCode } );
    }

    public Object getTokens( String sass ) {
        return _js.call( Object.class, "fashionTokenize", new Object[] { sass } );
    }

    public Object getSyntax( String sass ) {
        // The second argument passed to fashionParse is always false here.
        return _js.call( Object.class, "fashionParse", new Object[] { sass, false } );
    }

    public void processToFile( String inputFile, String outputFile ) {
        processToFile( inputFile, outputFile, DEFAULT_OUTPUT_TYPE );
    }

    /**
     * Only the output path is made absolute here; fullCompile does the same for the input. The
     * file gets fullCompile's result, not the result of process.
     */
    public void processToFile( String inputFile, String outputFile, String outputType ) {
        outputFile = PathUtil.getAbsolutePath( outputFile );

        String output = fullCompile( inputFile, outputType );

        FileUtil.writeFile( outputFile, output );
    }

    public String compile( String sass ) {
        return _js.call( String.class, "fashionCompileCss", new Object[] { sass } );
    }

    public String jsonEncode( Object obj ) {
        return _js.call( String.class, "jsonEncode", new Object[] {obj} );
    }

    public JavaScriptHost getScriptHost() {
        return _js;
    }

}
