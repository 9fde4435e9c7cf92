/*
 * An Ant task that runs a Compass compile. Setters collect the task attributes, and doExecute
 * copies every Ant project property into the command's configuration. It applies the native switch
 * only when that attribute was given, maps each boolean flag to its command-line switch, expands
 * property references in the directory and config attributes, then executes the compile.
 */
package com.sencha.command.compass.ant;

import com.sencha.ant.BaseAntTask;
import com.sencha.command.compass.CompassCommands;
import com.sencha.util.Configuration;
import com.sencha.util.StringUtil;

import org.apache.tools.ant.Project;

public class CompassTask extends BaseAntTask {
	private boolean _force;
	private boolean _boring;
	private boolean _native;
	/**
	 * Records whether setNative was called, so an absent attribute leaves the commands object's
	 * own native setting untouched instead of forcing it to false.
	 */
	private boolean _nativeSpecified;
	private boolean _trace;
	private String _cssDir;
	private String _sassDir;
	private String _configFile;
	private String _workingDir;
	
	public void setForce (boolean force) {
		_force = force;
	}
	
	public void setBoring (boolean boring) {
		_boring = boring;
	}
	
	public void setTrace (boolean trace) {
		_trace = trace;
	}
	
	public void setNative (boolean enable) {
		_native = enable;
		_nativeSpecified = true;
	}
	
	public void setCssdir (String cssDir) {
		_cssDir = cssDir;
	}
	
	public void setSassDir (String sassDir) {
		_sassDir = sassDir;
	}
	
	public void setConfig (String configFile) {
		_configFile = configFile;
	}
	
	public void setDir (String dir) {
		_workingDir = dir;
	}
	
	@Override
	protected void doExecute () {
		Project project = getProject();

		CompassCommands commands = new CompassCommands();
		
		// Reuses any configuration the commands object already holds and creates one only when
		// there is none, so the property import below always has a target.
		Configuration cfg = commands.getConfiguration();
		if (cfg == null) {
			cfg = new Configuration();
			commands.setConfiguration(cfg);
		}
		
		// import the ant properties into the command object
    	for (Object keyObject : project.getProperties().keySet()) {
    		String key = keyObject.toString();
    		cfg.set(key, project.getProperty(key));
    	}
		
    	if (_nativeSpecified) {
    		commands.setNative(_native);
    	}
    	
		CompassCommands.CompileCommand command = commands.createCompile();
		
		if (_force) {
			command.setArg("--force");
		}
		
		if (_boring) {
			command.setArg("--boring");
		}
		
		if (_trace) {
			command.setArg("--trace");
		}
		
		// An empty working directory counts as unset, so the command keeps its own default.
		if (!StringUtil.isNullOrEmpty(_workingDir)) {
			command.setWorkingdir(project.replaceProperties(_workingDir));
		}
		
		// The config, CSS and Sass values are passed on even when their attributes were never set.
		command.setConfig(project.replaceProperties(_configFile));
		command.setCssDir(project.replaceProperties(_cssDir));
		command.setSassDir(project.replaceProperties(_sassDir));
    	
		command.execute();
	}
}
