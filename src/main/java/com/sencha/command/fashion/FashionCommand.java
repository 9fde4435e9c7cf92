/*
 * Compiles SASS with Fashion using one of three engines: an in-JVM Rhino host, a Node child
 * process or a PhantomJS child process, tried in that order by runBuild. execute writes the shared
 * options file through the config provider, then calls runBuild once per input, and each engine
 * reads that file's path. The Node and PhantomJS paths build an argument list and pass it to
 * runProcess, which spawns the process, waits for it, and forwards output lines to the optional
 * onBuildStarted and onBuildIdle callbacks. Split, compress, symbols and slicer reach Fashion only
 * through the options file, so they must be set before execute.
 */
package com.sencha.command.fashion;

import com.sencha.cli.Command;
import com.sencha.cli.annotations.Doc;
import com.sencha.cli.annotations.Private;
import com.sencha.exceptions.BasicException;
import com.sencha.exceptions.ExBuild;
import com.sencha.exceptions.ExInterrupted;
import com.sencha.logging.SenchaLogManager;
import com.sencha.tools.external.BaseExternalCommandRunner;
import com.sencha.tools.external.NodeRunner;
import com.sencha.tools.external.PhantomJsRunner;
import com.sencha.tools.fashion.FashionConfigProvider;
import com.sencha.tools.fashion.FashionHost;
import com.sencha.util.CollectionUtil;
import com.sencha.util.ExternalProcess;
import com.sencha.util.FileUtil;
import com.sencha.util.Locator;
import com.sencha.util.ObjectUtil;
import com.sencha.util.PathUtil;
import com.sencha.util.StringUtil;
import com.sencha.util.functional.Action;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;

@Private
@Doc ("Compile a SASS file using Sencha Fashion.")
public class FashionCommand extends Command
{
    private static final Logger _logger = SenchaLogManager.getLogger ();
    // Only the Rhino path reads this; the Node and PhantomJS builds never pass an output type.
    private String _outputType = "css";
    private FashionConfigProvider _configProvider = new FashionConfigProvider ();
    private FashionHost _fashion;
    // Rhino wins over Node when both flags are true; with both false the PhantomJS engine runs.
    private boolean _useRhino = false;
    private boolean _useNode = true;
    private String _saveFile;
    private String _pwd;
    // Both the Node and PhantomJS builds force this to true before spawning, so a caller's false
    // only matters to code that reads it directly.
    private boolean _streamOutput;
    private boolean _watchMode;
    // Public hooks fired from runProcess when a Fashion output line contains its rebuild or
    // waiting marker; when both are null no output listener is installed.
    public Runnable onBuildStarted;
    public Runnable onBuildIdle;

    // Writes the options file before any build, because every engine passes its path to Fashion.
    // For a directory input, each .scss file found compiles to outputFile/<name>.css, for example
    // "main.scss" to "main.css"; partials such as "_vars.scss" are only imported, never compiled
    // alone. In that case outputFile is treated as a directory.
    public void execute (final String inputFile, final String outputFile)
    {

        _configProvider.prepareConfigFile ();

        File input = new File (inputFile);

        if (input.isDirectory ())
        {
            for (File scssFile : FileUtil.getAllFilesByExtension (input.getAbsolutePath (), ".scss")) {
                if (scssFile.getName ().startsWith ("_")) {
                    continue;
                }
                // replace swaps every ".scss" in the name, not only the suffix, and only the bare
                // file name is kept, so any folder structure under the input directory is
                // flattened into outputFile.
                final String name = scssFile.getName ().replace (".scss", ".css");
                final File output = new File (outputFile, name);

                runBuild (PathUtil.getCanonicalPath (scssFile), PathUtil.getCanonicalPath (output));
            }
        } else {
            // A single file passes its paths unchanged; each engine resolves them to canonical or
            // absolute form itself.
            runBuild (inputFile, outputFile);
        }


    }

    public void runBuild (final String inputFile, final String outputFile)
    {
        if (getUseRhino ())
        {
            runBuildRhino (inputFile, outputFile);
        }
        else if (getUseNode ())
        {
            runBuildNode (inputFile, outputFile);
        }
        else
        {
            runBuildPhantom (inputFile, outputFile);
        }
    }

    // PhantomJS passes everything positionally, in the order script, input, output, options file,
    // then an optional save file.
    private void runBuildPhantom (String inputFile, String outputFile)
    {
        // Resolved from this class's location, unlike the Node path which uses the tool's general
        // base directory.
        String baseDir = Locator.getBaseDir (FashionCommand.class);
        String script = PathUtil.join (baseDir, "phantom-sass-compiler.js");

        PhantomJsRunner runner = new PhantomJsRunner ();
        setStreamOutput (true);

        List<String> args = CollectionUtil.wrap (
            script,
            PathUtil.getCanonicalPath (inputFile),
            PathUtil.getCanonicalPath (outputFile),
            PathUtil.getCanonicalPath (_configProvider.getOptionsFile ())
        );

        if (!StringUtil.isNullOrEmpty (getSaveFile ())) {
            String savePath = PathUtil.getCanonicalPath (getSaveFile ());
            // A save file that does not exist is dropped silently rather than reported.
            if (PathUtil.exists (savePath)) {
                args.add (savePath);
            }
        }

        // With no pwd set, the process starts in the directory that holds the Phantom script.
        String pwd = StringUtil.defaultString(getPwd(), baseDir);

        runProcess (runner, args, pwd);

    }



    private void runBuildNode (String inputFile, String outputFile)
    {
        setStreamOutput (true);

        String baseDir = Locator.getBaseDir ();
        String script = PathUtil.join (baseDir, "js/node_modules/fashion/fashion.js");

        NodeRunner runner = new NodeRunner ();
        runner.setDebug (getDebug ());

        // Watch mode swaps the "compile" subcommand for "watch", which keeps the Node process
        // running, so runProcess blocks until it exits or is interrupted.
        List<String> args = CollectionUtil.wrap(
            script,
            getWatchMode () ? "watch" : "compile",
            "--cfg",
            PathUtil.getCanonicalPath (_configProvider.getOptionsFile ())
        );

        if (getDebug ())
        {
            // Lets the Node process be debugged from Chrome devtools, matching the debug option's
            // description.
            args.add ("--inspect");
            args.add ("true");
        }

        if (!StringUtil.isNullOrEmpty (getSaveFile ()))
        {
            String savePath = PathUtil.getCanonicalPath (getSaveFile ());
            if (PathUtil.exists (savePath)) {
                args.add ("-saveFile");
                args.add (savePath);
            }
        }

        // Input and output must come after all flags, giving for example "fashion.js compile --cfg
        // /tmp/x.json /src/main.scss /out/main.css".
        args.add (PathUtil.getCanonicalPath (inputFile));
        args.add (PathUtil.getCanonicalPath (outputFile));

        String pwd = StringUtil.defaultString (getPwd (), baseDir);

        runProcess (runner, args, pwd);

    }

    // Spawns the engine, blocks until it ends, and maps the result: exit 0 or 130 returns
    // normally, an interruption returns quietly, and any other exit or error is rethrown.
    private void runProcess (BaseExternalCommandRunner runner, List<String> args, String pwd)
    {
        runner.setStreamOutput (getStreamOutput ());
        ExternalProcess proc = runner.spawn (args.toArray (new String [args.size ()]), pwd);

        try
        {
            if(onBuildIdle != null || onBuildStarted != null) {
                proc.onOutputLine ( new Action<String> () {
                    @Override
                    public void process (String input) {
                        // Checked per line, so a line holding both markers runs both callbacks in
                        // order.
                        if (onBuildStarted != null)
                            if (input.contains ("Fashion re-building...")) {
                                onBuildStarted.run ();
                            }
                        if (onBuildIdle != null)
                            if (input.contains ("Fashion waiting for changes...")) {
                                onBuildIdle.run ();
                            }
                    }
                });
            }

            // Blocks the calling thread for the whole build, which in watch mode lasts until the
            // process is stopped.
            proc.waitFor ();

            // 130 is the exit code of a process stopped by SIGINT
            if (proc.getExitCode () != 0 && proc.getExitCode () != 130)
            {
                throw new ExBuild ("Fashion build exited with code : " + proc.getExitCode ());
            }
        }
        catch (ExInterrupted ex)
        {
            ObjectUtil.ignore (ex);
            return;
        }
        catch (Exception ex)
        {
            // The ExBuild thrown above for a bad exit code also lands in this handler and is
            // rethrown through BasicException.raise.
            if (ex instanceof InterruptedException)
            {
                ObjectUtil.ignore (ex);
                return;
            }

            throw BasicException.raise (ex);
        }
        finally
        {
            _logger.debug ("Stopping fashion process...");
            // Runs on every path, including success and interruption, so the child process is
            // never left running after this method returns.
            proc.destroy ();
        }
    }

    @Doc ("Set the type of output (css or json). Defaults to css.")
    public void setOutputType (String outputType)
    {
        _outputType = outputType;
    }

    // Created lazily because the FashionHost constructor loads several scripts, a cost paid only
    // when the Rhino engine runs.
    public FashionHost getFashionHost ()
    {
        if (_fashion == null)
        {
            _fashion = new FashionHost ();
        }

        return _fashion;
    }

    public void runBuildRhino (String inputFile, String outputFile)
    {
        // Sent on every build, so the Rhino host always reads the options file that execute has
        // just written.
        getFashionHost ().setConfigFilePath (PathUtil.getCanonicalPath (_configProvider.getOptionsFile ()));
        getFashionHost ().processToFile (inputFile, outputFile, _outputType);
    }

    public boolean getUseRhino ()
    {
        return _useRhino;
    }

    @Private
    @Doc ("use rhino to run fashion")
    public void setUseRhino (boolean useRhino)
    {
        _useRhino = useRhino;
    }

    // These options live in the config provider and reach the engines only through the options
    // file written by prepareConfigFile.
    public int getSplit ()
    {
        return _configProvider.getSplit ();
    }

    public void setSplit (int split)
    {
        _configProvider.setSplit (split);
    }

    public boolean getSlicer ()
    {
        return _configProvider.getSlicer ();
    }

    @Private
    @Doc ("Use to allow known slicer artifacts to be included in the build")
    public void setSlicer (boolean slicer)
    {
        _configProvider.setSlicer (slicer);
    }

    public boolean getCompress ()
    {
        return _configProvider.getCompress ();
    }

    public void setCompress (boolean compress)
    {
        _configProvider.setCompress (compress);
    }

    public String getSaveFile ()
    {
        return _saveFile;
    }

    public void setSaveFile (String saveFile)
    {
        _saveFile = saveFile;
    }

    public String getConfigFile ()
    {
        return _configProvider.getConfigFile ();
    }

    public void setConfigFile (String configFile)
    {
        _configProvider.setConfigFile (configFile);
    }

    public String getPwd ()
    {
        return _pwd;
    }

    public void setPwd (String pwd)
    {
        _pwd = pwd;
    }

    public boolean getUseNode ()
    {
        return _useNode;
    }

    @Doc("Use node to run fashion")
    public void setUseNode (boolean useNode)
    {
        _useNode = useNode;
    }

    public boolean getDebug ()
    {
        return _configProvider.getDebug ();
    }

    @Doc("Enables debugging of fashion build using Chrome devtools.")
    public void setDebug (boolean debug)
    {
        _configProvider.setDebug (debug);
    }

    public boolean getStreamOutput ()
    {
        return _streamOutput;
    }

    public void setStreamOutput (boolean streamOutput)
    {
        _streamOutput = streamOutput;
    }

    public boolean getWatchMode ()
    {
        return _watchMode;
    }

    public void setWatchMode (boolean watchMode)
    {
        _watchMode = watchMode;
    }

    public boolean getSymbols ()
    {
        return _configProvider.getSymbols ();
    }

    @Doc("Enables exception stack traces for scss code.")
    public void setSymbols (boolean symbols)
    {
        _configProvider.setSymbols (symbols);
    }
}
