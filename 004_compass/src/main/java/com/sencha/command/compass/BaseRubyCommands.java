/*
 * Runs Ruby commands such as compass as an external process, using either a system-installed MRI
 * ruby or a bundled JRuby jar launched with java. The constructor probes for a usable system ruby
 * and sets the native flag from the result, and the setters can later override that flag and the
 * ruby executable path. runRubyCommand builds the interpreter prefix from the flag and appends the
 * caller's command. It then points GEM_HOME and GEM_PATH at the gem directory, runs the process
 * and raises on a positive exit code.
 */
package com.sencha.command.compass;

import com.sencha.cli.annotations.ConfigKey;
import com.sencha.cli.annotations.Doc;
import com.sencha.command.BaseSenchaCommands;
import com.sencha.exceptions.ExNotFound;
import com.sencha.exceptions.ExProcess;
import com.sencha.logging.SenchaLogManager;
import com.sencha.util.ExternalProcess;
import com.sencha.util.Locator;
import com.sencha.util.PathUtil;
import com.sencha.util.PlatformUtil;
import com.sencha.util.ProcessUtil;
import com.sencha.util.RegexUtil;
import com.sencha.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public class BaseRubyCommands extends BaseSenchaCommands
{
    private static final Logger _logger = SenchaLogManager.getLogger();
    
    /**
     * Executable used in native mode; the default bare "ruby" depends on the system path to
     * resolve it.
     */
    protected String _nativeRubyPath = "ruby";
    /**
     * Picks the interpreter in runRubyCommand: true runs _nativeRubyPath, false runs the bundled
     * JRuby jar through java.
     */
    protected boolean _useNative;
    
    public boolean getNative()
    {
        return _useNative;
    }
    
    
    public String getRubyPath()
    {
        return _nativeRubyPath;
    }
    
    @Doc("Enables / disables calls to system installed MRI compass")
    public void setNative(boolean enable)
    {
        _useNative = enable;
    }
    

    @ConfigKey("native.ruby.path")
    @Doc("set the path to MRI ruby executable")
    public void setRubyPath(String path) 
    {
        _nativeRubyPath = path;
    }
    
    public BaseRubyCommands()
    {
        // Field initializers run before this body, so the gem and lib paths are already set;
        // detection always probes the literal "ruby" command, never a path given later through
        // setRubyPath.
        _useNative = detectGlobalRuby();
    }

    
    public static final String MAX_RUBY_VER = "3.0";
    public static final boolean REQUIRE_RUBY_VER = false;
    
    
    //
    // RUBY environment
    //
    private String _baseDir = Locator.getBaseDir(BaseRubyCommands.class);
    /**
     * Default gem directory under the base dir; CompassCommands reads it in its constructor to
     * build the compass script path, so changing it afterwards does not move that path.
     */
    private String _gemDir = PathUtil.join(_baseDir, "gems");
    private String _libDir = PathUtil.join(_baseDir, "lib");
    
    
    public void setGemDir(String path) 
    {
        _gemDir = path;
    }
    
    
    public String getGemDir()
    {
        return _gemDir;
    }
    
    
    /**
     * The shorter overloads supply a new empty environment map and the current directory "." as
     * the working directory.
     */
    public void runRubyCommand(String[] command)
    {
        runRubyCommand(command, new HashMap());
    }
    
    
    public void runRubyCommand(String[] command, Map<String, Object> env)
    {
        runRubyCommand(command, env, new File("."));
    }
    
    
    /**
     * The prefix is either [java, -cp, <canonical jar path>, org.jruby.Main] or [rubyPath], and
     * command is appended to it. With native off, {compass, compile} runs as java -cp
     * .../lib/<jar> org.jruby.Main compass compile.
     */
    public void runRubyCommand(String[] command, Map<String, Object> env, File workDir)    
    {
        List<String> fullArgs = new ArrayList();
        List<String> jvmArgs = new ArrayList();
        List<String> mriArgs = new ArrayList();
        
        String jrubyJar = "jruby-complete-1.7.3.jar";
        
        File jrubyFile =  new File(_libDir, jrubyJar);
        
        // The classpath holds a single entry, so the joined string is just the canonical jar path
        // and the platform separator does not appear in it.
        Collections.addAll(jvmArgs, new String[] { 
            "java", 
            "-cp", 
            StringUtil.join(
                new Object[] { PathUtil.getCanonicalPath(jrubyFile) }, 
                PlatformUtil.isWindows() ? ";" : ":"
            ), 
            "org.jruby.Main"
        });
        
        Collections.addAll(mriArgs, new String[] { getRubyPath() });
        
        // load jruby arg list if not native
        List<String> interpreterArgs = jvmArgs;
        
        // In native mode the jar is not checked at all; only the JRuby branch needs the jar to
        // exist under lib.
        if(_useNative) {
            _logger.info("executing compass using system installed ruby runtime");
            interpreterArgs = mriArgs;
        }
        else {
            
            if(!jrubyFile.exists()) {
                _logger.error(StringUtil.join(new String[] {
                    StringUtil.NewLine,
                    "Did not find a system installed ruby runtime",
                    "Please install ruby for this platform and ensure that",
                    "a ruby command compatible with 1.8 or 1.9 is available",                     
                    "on the system path.",
                    ""
                    },
                    StringUtil.NewLine
                ));
                
                // Reached only when native mode is off and the bundled jar is missing, after the
                // install hint has been logged.
                throw new ExNotFound("Failed to detect ruby");
            }
                    
            _logger.info("executing compass using bundled jruby runtime");
        }
        
        fullArgs.addAll(interpreterArgs);
        Collections.addAll(fullArgs, command);
        
        // ensure gem dir it set        
        env.put("GEM_HOME", getGemDir());
        // Both variables go into the caller's map, so a map passed in comes back holding them, and
        // any GEM_HOME or GEM_PATH the caller set is replaced by the gem directory.
        env.put("GEM_PATH", getGemDir());

        if(_logger.isDebugEnabled()) {
            _logger.debug("executing compass : {}", StringUtil.join(fullArgs, " "));
        }
        
        ExternalProcess proc = ProcessUtil.exec(
            fullArgs.toArray(new String[fullArgs.size()]), 
            workDir, 
            env,
            true
        );
        
        int eCode = proc.getExitCode();
        // Only a positive exit code raises ExProcess; zero and negative codes return normally.
        if(eCode > 0) {
            throw new ExProcess("compass process exited with non-zero code : {0}", eCode).raise();
        }
    }
    
    
    /**
     * Returns true only when "ruby --version" exits with 0, prints output, and that output
     * contains a dotted three-part number, such as 2.7.1 in "ruby 2.7.1p83". A failed launch or
     * any other exception yields false.
     */
    public boolean detectGlobalRuby()
    {
        try {
            
            String[] command = new String[] { "ruby", "--version" };
            ExternalProcess proc = ProcessUtil.exec(command);
            String output = proc.getOutput();
            if(output.length() <= 0 || proc.getExitCode() != 0) {
                return false;
            }
                        
            _logger.debug("ruby detected, checking for version in : {}", proc.getOutput());
            // Each part may have 1 to 5 digits, so "1.9.3" matches while a bare two-part "1.9"
            // does not.
            Pattern verRegex = RegexUtil.getInstance().get("(\\d{1,5}\\.\\d{1,5}\\.\\d{1,5})", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
            Matcher match = verRegex.matcher(output);

            if(!match.find()) {
                _logger.debug("unable to detect version number in output");                
                return false;
            }
        }
        catch(Exception ex) {
            
            return false;
        }
        
        return true;
    }
}
