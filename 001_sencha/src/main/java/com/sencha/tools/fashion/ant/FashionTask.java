/*
 * Ant task that compiles SASS in two stages. First, process turns the SASS into JavaScript, which
 * is written to a .js file. Then getCssCode evaluates that JavaScript into CSS, which is written
 * to the output file. In directory mode each .scss file yields "name.css" and "name.css.js" in the
 * target directory. In single-file mode the .js file is written next to the input.
 */
package com.sencha.tools.fashion.ant;

import com.sencha.ant.BaseAntTask;
import com.sencha.logging.SenchaLogManager;
import com.sencha.tools.fashion.FashionHost;
import com.sencha.util.FileUtil;
import com.sencha.util.PathUtil;
import com.sencha.util.StringUtil;

import java.io.File;

import org.slf4j.Logger;

public class FashionTask extends BaseAntTask {
    private static final Logger _logger = SenchaLogManager.getLogger("fashion-compiler");

    private String _file;
    private String _toFile;
    private String _toJsFile;

    protected void doExecute() {
        File inputFile = new File( _file );

        if( inputFile.isDirectory() ) {
            for( File scssFile : FileUtil.getAllFilesByExtension( inputFile.getAbsolutePath(), ".scss" ) ) {
                String name = scssFile.getName();
                name = name.replace( ".scss", ".css" );

                File outputFile = new File( _toFile, name );
                // For example, "main.scss" gives "main.css.js" beside "main.css".
                File jsFile = new File( _toFile, name + ".js" );

                runBuild( PathUtil.getCanonicalPath( scssFile ),
                            PathUtil.getCanonicalPath( outputFile ),
                            PathUtil.getCanonicalPath( jsFile ) );
            }
        } else {
            // Here toFile is the output file itself, and the JavaScript goes beside the input, so
            // "a.scss" gives "a.scss.js".
            runBuild( _file, _toFile, _file + ".js" );
        }
    }

    private void runBuild( String inputFile, String outputFile, String jsFile ) {
        // Collapses doubled separators, which can appear when joined paths already end with a
        // separator.
        inputFile = PathUtil.removeDuplicatePathSeparators( inputFile );
        outputFile = PathUtil.removeDuplicatePathSeparators( outputFile );
        jsFile = PathUtil.removeDuplicatePathSeparators( jsFile );

        _logger.info( "building sass from {} to {}", inputFile, outputFile );

        // A fresh host is built for each file, so every file pays the full script-loading cost
        // again.
        FashionHost host = new FashionHost();

        long start = System.currentTimeMillis();

        String jsCode = host.process( inputFile );

        long end = System.currentTimeMillis();
        // Milliseconds divided by 1000.0 give fractional seconds; for example, 1500 ms logs as
        // 1.5.
        _logger.debug( "Compilation completed in {} sec.", ((end - start) / 1000.0) );

        // Writing the JavaScript is skipped only when the path is null or empty; doExecute always
        // supplies one.
        if( !StringUtil.isNullOrEmpty( jsFile ) ) {
            FileUtil.writeFile( jsFile, jsCode );
        }

        start = System.currentTimeMillis();

        String compiled = host.getCssCode( jsCode );

        end = System.currentTimeMillis();
        _logger.debug( "Evaluation completed in {} sec.", ((end - start) / 1000.0) );

        FileUtil.writeFile( outputFile, compiled );
    }

    public String getFile() {
        return _file;
    }

    /**
     * Also derives a JavaScript path of the form file + ".js".
     */
    public void setFile( String file ) {
        _file = file;
        _toJsFile = _file + ".js";
    }

    public String getToFile() {
        return _toFile;
    }

    public void setToFile( String toFile ) {
        _toFile = toFile;
    }
}
