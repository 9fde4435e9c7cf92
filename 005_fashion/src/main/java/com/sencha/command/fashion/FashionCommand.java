/*
 * Compiles SCSS with Sencha Fashion, either by launching PhantomJS on a bundled script or
 * in-process through a FashionHost, depending on the Rhino flag. A directory input compiles each
 * .scss file it finds into the output directory, and a single file goes straight to runBuild. The
 * output type only affects the in-process path.
 */
package com.sencha.command.fashion;

import com.sencha.cli.Command;
import com.sencha.cli.annotations.Doc;
import com.sencha.cli.annotations.Private;
import com.sencha.logging.SenchaLogManager;
import com.sencha.tools.external.PhantomJsRunner;
import com.sencha.tools.fashion.FashionHost;
import com.sencha.util.FileUtil;
import com.sencha.util.Locator;
import com.sencha.util.PathUtil;

import java.io.File;

import org.slf4j.Logger;

@Private
@Doc("Compile a SASS file using Sencha Fashion.")
public class FashionCommand extends Command {
    private final static Logger _logger = SenchaLogManager.getLogger();
    /**
     * Passed only to FashionHost.processToFile; the PhantomJS path ignores it.
     */
    private String _outputType = "css";
    /**
     * Created on first use by getFashionHost and reused for later builds.
     */
    private FashionHost _fashion;
    private boolean _useRhino = false;

    public void execute(String inputFile, String outputFile) {
        File input = new File(inputFile);
        if (input.isDirectory()) {
            for (File scssFile : FileUtil.getAllFilesByExtension(input.getAbsolutePath(), ".scss")) {
                String name = scssFile.getName();
                // Replaces every ".scss" in the name, so "theme.scss" becomes "theme.css".
                name = name.replace(".scss", ".css");
                // Here outputFile is treated as a directory, and only the file name is kept, so
                // inputs sharing a name map to the same output path.
                File output = new File(outputFile, name);
                runBuild(PathUtil.getCanonicalPath(scssFile), PathUtil.getCanonicalPath(output));
            }
        }
        else {
            runBuild(inputFile, outputFile);
        }
    }

    public void runBuild(String inputFile, String outputFile) {
        if (getUseRhino()) {
            runBuildRhino(inputFile, outputFile);
        } else {
            runBuildPhantom(inputFile, outputFile);
        }
    }

    private void runBuildPhantom(String inputFile, String outputFile) {
        String baseDir = Locator.getBaseDir(FashionCommand.class);
        // The script is expected beside the located base directory, which is also the process
        // working directory.
        String script = PathUtil.join(baseDir, "phantom-sass-compiler.js");
        PhantomJsRunner runner = new PhantomJsRunner();
        runner.setStreamOutput(true);
        _logger.info("Using phantomjs to compile {} to {}", inputFile, outputFile);
        // Paths are canonicalized because the process runs in baseDir, where relative paths would
        // resolve differently.
        runner.run(new String[] {script, PathUtil.getCanonicalPath(inputFile),
                         PathUtil.getCanonicalPath(outputFile)}, baseDir);
    }

    @Doc("Set the type of output (css or json). Defaults to css.")
    public void setOutputType(String outputType) {
        _outputType = outputType;
    }

    public FashionHost getFashionHost() {
        if (_fashion == null) {
            _fashion = new FashionHost();
        }
        return _fashion;
    }

    public void runBuildRhino(String inputFile, String outputFile) {
        getFashionHost().processToFile(inputFile, outputFile, _outputType);
    }

    public boolean getUseRhino() {
        return _useRhino;
    }

    @Private
    @Doc("use rhino to run fashion")
    public void setUseRhino(boolean useRhino) {
        _useRhino = useRhino;
    }
}
