/*
 * Compiles SCSS stylesheets, either in-process through a lazily created FashionHost or by
 * launching PhantomJS on a compiler script. execute turns a directory input into one build per
 * .scss file, and runBuild picks the engine from the useRhino flag. The PhantomJS path merges the
 * split and compress settings with the config file's "fashion" section, writes them to a temporary
 * JSON file, and passes the script, input, output, options and an optional save file as process
 * arguments. The setters must be called before execute, because each build reads the fields when
 * it runs.
 */
package com.sencha.command.fashion;

import com.sencha.cli.Command;
import com.sencha.cli.annotations.Doc;
import com.sencha.cli.annotations.Private;
import com.sencha.exceptions.BasicException;
import com.sencha.exceptions.ExBuild;
import com.sencha.logging.SenchaLogManager;
import com.sencha.tools.external.PhantomJsRunner;
import com.sencha.tools.fashion.FashionHost;
import com.sencha.util.CollectionUtil;
import com.sencha.util.ExternalProcess;
import com.sencha.util.FileUtil;
import com.sencha.util.JsonUtil;
import com.sencha.util.Locator;
import com.sencha.util.ObjectUtil;
import com.sencha.util.PathUtil;
import com.sencha.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

@Private
@Doc ("Compile a SASS file using Sencha Fashion.")
public class FashionCommand extends Command
{
  private static final Logger _logger = SenchaLogManager.getLogger();
  private String         _outputType = "css";
  private FashionHost    _fashion;
  private boolean        _useRhino = false;
  // Sent to the script as the "split" option unless the config file's fashion section supplies its
  // own value.
  private int            _split = Integer.MAX_VALUE;
  private boolean        _compress = false;
  private String         _saveFile;
  private String         _configFile;
  private String         _pwd;

  public FashionCommand()
  {
  }

  public void execute(String inputFile, String outputFile)
  {
    File input = new File(inputFile);
    
    if (input.isDirectory())
    {
      // Each match is written into outputFile, treated as a directory, with ".scss" swapped for
      // ".css", so a file named theme.scss produces outputFile/theme.css.
      for (File scssFile : FileUtil.getAllFilesByExtension(input.getAbsolutePath(), ".scss")) {
        String name = scssFile.getName();
        name = name.replace(".scss", ".css");
        File output = new File(outputFile, name);
        runBuild(PathUtil.getCanonicalPath(scssFile), PathUtil.getCanonicalPath(output));
      }
    } else {
      runBuild(inputFile, outputFile);
    }
  }

  public void runBuild(String inputFile, String outputFile) 
  {
    if (getUseRhino()) {
      runBuildRhino(inputFile, outputFile);
    } else {
      runBuildPhantom(inputFile, outputFile);
    }
  }
  
  // The options file is the only channel for split, compress and config settings, and the Rhino
  // path ignores them all.
  private void runBuildPhantom(String inputFile, String outputFile)
  {
    // Resolve the script.
    String baseDir = Locator.getBaseDir(FashionCommand.class);
    String script = PathUtil.join(new String[] { baseDir, "phantom-sass-compiler.js" });

    // Execute the process.
    PhantomJsRunner runner = new PhantomJsRunner();
    runner.setStreamOutput(true);

    Map<String, Object> optionsMap = new HashMap<String, Object>();
    optionsMap.put("split", getSplit());
    optionsMap.put("compress", getCompress());
    
    String configFile = getConfigFile();
    if (!StringUtil.isNullOrEmpty(configFile)) {
      if (PathUtil.exists( new String[] { configFile } )) {
        // Only the "fashion" key of the config JSON is used; a missing file logs a warning and the
        // build goes on with the defaults.
        Map<String, Object> data = (Map<String, Object>) JsonUtil.fromJson(FileUtil.readFile(configFile), Map.class);
        if (data.containsKey("fashion")) {
          // ObjectUtil.apply combines the config's fashion entries with the default split and
          // compress values.
          optionsMap = ObjectUtil.apply(optionsMap, (Map<String, Object>) data.get("fashion"));
        }
      } else {
        _logger.warn("Specified config file {} does not exist", configFile);
      }
    }

    try 
    {
      File optionsFile = File.createTempFile("sencha-cmd-fashion-options", ".json");
      // The temporary options file stays on disk until the JVM exits, so a directory build leaves
      // one file per stylesheet.
      FileUtil.deleteOnExit(optionsFile);

      String content = JsonUtil.toJson(optionsMap);
      FileUtil.writeFile(optionsFile, content);
      
      List<String> args = CollectionUtil.wrap(new String[] { script, 
                                                             PathUtil.getCanonicalPath(inputFile), 
                                                             PathUtil.getCanonicalPath(outputFile), 
                                                             PathUtil.getCanonicalPath(optionsFile) });
      
      // The save file is appended as a fifth argument only when it exists; a missing path is
      // skipped without a warning.
      if (!StringUtil.isNullOrEmpty(getSaveFile())) {
        String savePath = PathUtil.getCanonicalPath(getSaveFile());
        
        if (PathUtil.exists( new String[] { savePath } )) {
          args.add(savePath);
        }
      }
       
      // When no pwd is set, the process runs in the directory that holds the compiler script.
      String pwd = StringUtil.defaultString(new String[] { getPwd(), baseDir });
 
      ExternalProcess proc = runner.run(args.toArray(new String[args.size()]), pwd);
  
      // A non-zero exit becomes an ExBuild, which the catch below passes through
      // BasicException.raise along with any I/O failure.
      if (proc.getExitCode() != 0) {
        throw new ExBuild("PhantomJS sass build exited with code : " + proc.getExitCode());
      }             
    } catch (Exception e) {
      throw BasicException.raise(e);
    }    
  }

  @Doc ("Set the type of output (css or json). Defaults to css.")
  public void setOutputType(String outputType)
  {
    this._outputType = outputType;
  }

  // One host is created on first use and reused for every file of a directory build.
  public FashionHost getFashionHost()
  {
    if (_fashion == null) {
      _fashion = new FashionHost();
    }
    return _fashion;
  }

  public void runBuildRhino(String inputFile, String outputFile)
  {
    // _outputType is read only here, so setOutputType has no effect on PhantomJS builds.
    getFashionHost().processToFile(inputFile, outputFile, _outputType);
  }

  public boolean getUseRhino()
  {
    return _useRhino;
  }
  
  @Private
  @Doc ("use rhino to run fashion")
  public void setUseRhino(boolean useRhino)
  {
    _useRhino = useRhino;
  }

  public int getSplit()
  {
    return _split;
  }
  
  public void setSplit(int split)
  {
    _split = split;
  }

  public boolean getCompress()
  {
    return _compress;
  }
  
  public void setCompress(boolean compress)
  {
    _compress = compress;
  }
  
  public String getSaveFile()
  {
    return _saveFile;
  }
  
  public void setSaveFile(String saveFile)
  {
    _saveFile = saveFile;
  }

  public String getConfigFile()
  {
    return _configFile;
  }
  
  public void setConfigFile(String configFile)
  {
    _configFile = configFile;
  }       
  
  public String getPwd()
  {
    return _pwd;
  }
  
  public void setPwd(String pwd)
  {
    _pwd = pwd;
  }        

}
