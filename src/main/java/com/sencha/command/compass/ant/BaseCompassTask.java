/*
 * Shared Ant task logic that maps task attributes onto a fresh CompassCommands object and one of
 * its subcommands, which the subclass chooses through getCommand. doExecute copies every Ant
 * project property into the command configuration and applies the native and ruby path overrides.
 * It then turns the boolean attributes into compass flags, expands property references in the path
 * attributes and runs the command.
 */
package com.sencha.command.compass.ant;

import com.sencha.ant.BaseAntTask;
import com.sencha.command.compass.CompassCommands;
import com.sencha.util.Configuration;
import com.sencha.util.StringUtil;

import org.apache.tools.ant.Project;

public abstract class BaseCompassTask extends BaseAntTask
{
    //
    // GENERIC
    //    
    protected boolean _boring;
    protected String _configFile;
    protected String _cssDir;
    protected boolean _force;
    protected boolean _native;
    /**
     * Records whether setNative was called, so an unset attribute keeps the auto-detected runtime
     * instead of forcing it to false.
     */
    protected boolean _nativeSpecified;
    protected String _sassDir;
    protected boolean _trace;
    protected String _workingDir;
    private String _rubyPath;

    
    protected abstract CompassCommands.BaseCompassCommand getCommand(CompassCommands compass);
    
    public void setBoring(boolean enable)
    {
        _boring = enable;
    }


    public void setConfig(String file)
    {
        _configFile = file;
    }


    public void setCssdir(String dir)
    {        
        _cssDir = dir;
    }

    public void setDir(String workdir)
    {
        _workingDir = workdir;
    }


    public void setForce(boolean enable)
    {
        _force = enable;
    }

    /**
     * Explicitly enables or disables the system installed ruby runtime,
     * overriding the automatic detection.
     */
    public void setNative(boolean enable)
    {
        _native = enable;
        _nativeSpecified = true;
    }

    
    public void setSassDir(String dir)
    {
        _sassDir = dir;        
    }

    
    public void setTrace(boolean enable)
    {
        _trace = enable;
    }

    
    public void setRubyPath(String path)
    {
        _rubyPath = path;
    }
    
    
    protected void doExecute()
    {
        Project proj = getProject();        
        CompassCommands compass = new CompassCommands();
        // A new CompassCommands may have no configuration yet; one is created and attached so the
        // Ant properties have somewhere to go.
        Configuration config = compass.getConfiguration();
        
        if(config == null) {
            config = new Configuration();
            compass.setConfiguration(config);
        }
        
        // load all known Ant properties into the config object
        for(Object key : proj.getProperties().keySet()) {
            // Each property is read back by name through getProperty and stored unchanged in the
            // configuration.
            String name = key.toString();
            config.set(name, proj.getProperty(name));
        }
        
        if(_nativeSpecified) {
            compass.setNative(_native);
        }
        
        if(!StringUtil.isNullOrEmpty(_rubyPath)) {
            compass.setRubyPath(_rubyPath);
        }
        
        CompassCommands.BaseCompassCommand command = getCommand(compass);
        
        // These flags go into the extra argument list, so on the compass command line they come
        // after the --config, --css-dir and --sass-dir options.
        if(_force) {
            command.setArg("--force");
        }
        
        if(_boring) {
            command.setArg("--boring");
        }
        
        if(_trace) {
            command.setArg("--trace");
        }
                        
        if(!StringUtil.isNullOrEmpty(_workingDir)) {
            command.setWorkingdir(proj.replaceProperties(_workingDir));
        }
        
        // replaceProperties expands ${...} references, so a cssdir of ${app.dir}/resources becomes
        // a concrete path before execute canonicalizes it.
        command.setConfig(proj.replaceProperties(_configFile));
        command.setCssDir(proj.replaceProperties(_cssDir));
        command.setSassDir(proj.replaceProperties(_sassDir));        
        // Called with no CLI arguments, so only the flags and options set above reach compass.
        command.execute();
        
    }
    
}
