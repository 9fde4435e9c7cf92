/*
 * Compiles SASS to CSS for a single file, or for every .scss file under a directory, using one of
 * two engines. execute maps each input to an output path and hands it to runBuild. runBuild either
 * starts an external PhantomJS process that runs a compiler script, or, when the Rhino flag is
 * set, compiles in-process through a lazily created FashionHost. The split, compress and save-file
 * settings reach only the PhantomJS path, and the output type reaches only the Rhino path. Each
 * build reads these settings when it runs, so they must be set before execute is called.
 */
package com.sencha.command.fashion;

import com.sencha.cli.Command;
import com.sencha.cli.annotations.Doc;
import com.sencha.cli.annotations.Private;
import com.sencha.exceptions.ExBuild;
import com.sencha.logging.SenchaLogManager;
import com.sencha.tools.external.PhantomJsRunner;
import com.sencha.tools.fashion.FashionHost;
import com.sencha.util.CollectionUtil;
import com.sencha.util.ExternalProcess;
import com.sencha.util.FileUtil;
import com.sencha.util.Locator;
import com.sencha.util.PathUtil;
import com.sencha.util.StringUtil;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;

@Private
@Doc("Compile a SASS file using Sencha Fashion.")
public class FashionCommand extends Command {
    private static final Logger _logger = SenchaLogManager.getLogger();

    private String             _outputType   = "css";
    private FashionHost        _fashion;
    private boolean            _useRhino     = false;
    /**
     * Unless setSplit changes it, this reaches the script as the string "2147483647".
     */
    private int                _split        = Integer.MAX_VALUE;
    private boolean            _compress     = false;
    private String             _saveFile;

    
    public void execute( String inputFile, String outputFile ) {
        File input = new File( inputFile );

        // In directory mode outputFile is treated as a directory: "main.scss" becomes
        // "<outputFile>/main.css". replace changes every occurrence, so "a.scss.scss" would become
        // "a.css.css".
        if( input.isDirectory() ) {
            for( File scssFile : FileUtil.getAllFilesByExtension( input.getAbsolutePath(), ".scss" ) ) {
                String name = scssFile.getName();
                name = name.replace( ".scss", ".css" );

                File output = new File( outputFile, name );

                runBuild( PathUtil.getCanonicalPath( scssFile ), PathUtil.getCanonicalPath( output ) );
            }
        } else {
            runBuild( inputFile, outputFile );
        }
    }

    /**
     * The choice is made per file, so toggling the flag between calls changes which engine runs.
     */
    public void runBuild( String inputFile, String outputFile ) {
        if( getUseRhino() ) {
            runBuildRhino( inputFile, outputFile );
        } else {
            runBuildPhantom( inputFile, outputFile );
        }
    }

    private void runBuildPhantom( String inputFile, String outputFile ) {
        String baseDir = Locator.getBaseDir( FashionCommand.class );
        // The script path and the process working directory both come from the base dir of this
        // class.
        String script = PathUtil.join( new String[] { baseDir, "phantom-sass-compiler.js" } );

        PhantomJsRunner runner = new PhantomJsRunner();
        runner.setStreamOutput( true );

        // The script reads these arguments by position: script, input, output, split, then
        // compress as "true" or "false".
        List<String> args = CollectionUtil.wrap(
                script,
                PathUtil.getCanonicalPath( inputFile ),
                PathUtil.getCanonicalPath( outputFile ),
                Integer.toString( getSplit() ),
                Boolean.toString( getCompress() ).toLowerCase() );

        // The save file is appended as a sixth argument only when it is set and exists on disk;
        // otherwise it is dropped without any message.
        if( !StringUtil.isNullOrEmpty( getSaveFile() ) ) {
            String savePath = PathUtil.getCanonicalPath( getSaveFile() );

            if ( PathUtil.exists( savePath ) ) {
                args.add( savePath );
            }
        }

        ExternalProcess proc = runner.run( args.toArray( new String[ args.size() ] ), baseDir );

        // A non-zero exit raises ExBuild, which in directory mode also stops the files not yet
        // built.
        if( proc.getExitCode() != 0 ) {
            throw new ExBuild( "PhantomJS sass build exited with code : " + proc.getExitCode() );
        }
    }

    @Doc( "Set the type of output (css or json). Defaults to css." )
    public void setOutputType( String outputType ) {
        _outputType = outputType;
    }

    /**
     * The host is created on first use and then reused, so its scripts load once per command
     * instance rather than once per file.
     */
    public FashionHost getFashionHost() {
        if( _fashion == null ) {
            _fashion = new FashionHost();
        }

        return _fashion;
    }

    /**
     * This goes through processToFile, which writes the result of fullCompile in the configured
     * output type.
     */
    public void runBuildRhino( String inputFile, String outputFile ) {
        getFashionHost().processToFile( inputFile, outputFile, _outputType );
    }

    public boolean getUseRhino() {
        return _useRhino;
    }

    @Private
    @Doc( "use rhino to run fashion" )
    public void setUseRhino( boolean useRhino ) {
        _useRhino = useRhino;
    }

    public int getSplit() {
        return _split;
    }

    public void setSplit( int split ) {
        _split = split;
    }


    public boolean getCompress() {
        return _compress;
    }

    public void setCompress( boolean compress ) {
        _compress = compress;
    }

    public String getSaveFile() {
        return _saveFile;
    }

    public void setSaveFile( String saveFile ) {
        _saveFile = saveFile;
    }

}
