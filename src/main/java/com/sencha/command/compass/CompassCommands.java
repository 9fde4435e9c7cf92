/*
 * Defines the compass command group and its compile and watch subcommands on top of the Ruby
 * runner. The outer object holds the compass script path. Each subcommand is an inner instance
 * that collects config, css, sass and working-directory options plus extra arguments. Its execute
 * method turns these into a compass argument list and hands it to the inherited runRubyCommand,
 * which adds the interpreter and the gem environment. createCompile and createWatch make the
 * subcommands, so they share the outer object's settings.
 */
package com.sencha.command.compass;

import com.sencha.cli.annotations.Doc;
import com.sencha.command.BaseSenchaCommand;
import com.sencha.logging.SenchaLogManager;
import com.sencha.util.Locator;
import com.sencha.util.PathUtil;
import com.sencha.util.StringUtil;
import com.sencha.util.annotations.Alias;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

@Doc("Wraps execution of compass for sass compilation")
public class CompassCommands extends BaseRubyCommands
{    
    private static final Logger _logger = SenchaLogManager.getLogger();
    
    private String _baseDir;
    private String _compassPath;
    
    public CompassCommands()
    {
        _baseDir = Locator.getBaseDir(CompassCommands.class);
        // Computed once from the gem directory at construction; a later setGemDir does not change
        // it, only setPath does.
        _compassPath = PathUtil.join(
            getGemDir(), "bin", "compass"
        );
    }
    
    
    public void setPath(String path)
    {
        _compassPath = path;
    }
    
    /**
     * An inner class rather than a static one, so each command reads the enclosing object's script
     * path, base dir and native settings when it runs.
     */
    public abstract class BaseCompassCommand extends BaseSenchaCommand
    {
        protected List<String> _compassArgs = new ArrayList<>();
        protected String _config;
        protected String _cssDir;
        protected String _sassDir;
        protected String _workingDir;
        
        public String getConfig()
        {
            return _config;
        }
        
        public String getCssDir()
        {
            return _cssDir;
        }
        
        public String getSassDir()
        {
            return _sassDir;
        }
        
        public String getWorkingdir()
        {
            return _workingDir;
        }
        
        
        /**
         * Each call appends one raw argument; these arguments follow the option flags that execute
         * builds, in call order.
         */
        public void setArg(String arg)
        {
            _compassArgs.add(arg);
        }
        
        
        public List<String> getArgs()
        {
            return _compassArgs;
        }
        
        @Doc("Controls the '--config' argument to compass, specifies the configuration ruby file to use.")
        public void setConfig(String path)
        {
            _config = path;
        }
        
        @Doc("Sets the css-dir compass argument.")
        public void setCssDir(String cssDir)
        {
            _cssDir = cssDir;
        }
        
        @Doc("Sets the sass-dir compass argument.")
        public void setSassDir(String sassDir)
        {
            _sassDir = sassDir;
        }
        
        @Doc("Sets the working directory for the compass process.")
        public void setWorkingdir(String path)
        {
            _workingDir = path;
        }
        
        public abstract String getSubCommand();
        
        /**
         * Arguments run in this order: script, subcommand, then --config, --css-dir and --sass-dir
         * with canonical paths for whichever are non-empty, then the extra arguments. With sassDir
         * "sass", cssDir unset and extra "--force", compile yields [compass script, compile,
         * --sass-dir, <canonical sass>, --force].
         */
        public void execute(@Alias("args") String...cliArgs)
        {
            // The CLI arguments are added to the stored argument list itself, so they join any
            // added earlier through setArg.
            Collections.addAll(getArgs(), cliArgs);
            Map<String, Object> env = new HashMap<>();
            List<String> args = new ArrayList<>();
            File gemDir = new File(_baseDir, "gems");
            // Stays the current directory unless a non-empty working dir was set, which is then
            // canonicalized.
            File workDir = new File(".");
            
            args.add(_compassPath);
            args.add(getSubCommand());
            
            if(!StringUtil.isNullOrEmpty(_config)) {
                Collections.addAll(
                    args, 
                    "--config", PathUtil.getCanonicalPath(_config)
                );   
            }
            
            if(!StringUtil.isNullOrEmpty(_cssDir)) {
                Collections.addAll(
                    args, 
                    "--css-dir", PathUtil.getCanonicalPath(_cssDir)
                );
            }
            
            if(!StringUtil.isNullOrEmpty(_sassDir)) {
                Collections.addAll(
                    args, 
                    "--sass-dir", PathUtil.getCanonicalPath(_sassDir)
                );
            }
            
            // add remaining args
            args.addAll(_compassArgs);
            
            _logger.debug("setting GEM_HOME to {}", gemDir);            
            
            // work dir specified.
            if(!StringUtil.isNullOrEmpty(_workingDir)) {
                workDir = PathUtil.getCanonicalFile(_workingDir);
            }
            
            // run real command
            runRubyCommand(args.toArray(new String[args.size()]), env, workDir);
        }
    }
    
    
    
    public class CompileCommand extends BaseCompassCommand
    {
        public CompileCommand()
        {
        }
        

        /**
         * The word placed right after the compass script path on the command line.
         */
        public String getSubCommand()
        {
            return "compile";
        }
    }
    
    
    public CompileCommand createCompile()
    {
        return new CompileCommand();
    }
    
    
    public class WatchCommand extends BaseCompassCommand
    {
        public WatchCommand()
        {
        }
        
        
        public String getSubCommand()
        {
            return "watch";
        }
    }
    
    
    public WatchCommand createWatch()
    {
        return new WatchCommand();
    }
    
    
     
}
