/*
 * Reloads the build environment when a watch trigger fires, stores it back on the watcher, then
 * rebuilds the compiler context and configuration on the watch context's compile commands and
 * clears the compile token's initialized flag.
 */
package com.sencha.command.compile.watch;

import com.sencha.command.compile.CompileCommands;
import com.sencha.command.environment.AppEnvironment;
import com.sencha.command.environment.BuildEnvironment;
import com.sencha.logging.SenchaLogManager;
import com.sencha.tools.compiler.CompilerContext;

import org.slf4j.Logger;

public class BuildEnvironmentTrigger extends BasicWatchTrigger {
    
    private static final Logger _logger = SenchaLogManager.getLogger();

    public BuildEnvironmentTrigger(){
        super();
    }
    
    @Override
    public boolean processTriggerAction(WatchContext watchContext) {

        _logger.debug("Reloading watch build envirionment");
        
        BuildEnvironmentWatcher watcher = watchContext.getEnvWatcher();
        
        BuildEnvironment newBuildEnviornment = watcher.reloadBuildEnviornment();
        
        // An AppEnvironment result is swapped for what mustGetAppEnvironment returns; any other
        // environment kind is used as reloaded.
        if(newBuildEnviornment instanceof AppEnvironment){
            newBuildEnviornment = newBuildEnviornment.mustGetAppEnvironment();
        }
        
        watcher.setBuildEnviornment(newBuildEnviornment);
        
        // A fresh context is built from the reloaded config, and both it and that same config are
        // then handed to the compile commands.
        CompilerContext context = new CompilerContext(newBuildEnviornment.getConfig());
        context.setBuildEnvironment(newBuildEnviornment);
        CompileCommands commands = watchContext.getCompileCommands();
        
        _logger.debug("setting new context on compiler");
        commands.setContext(context);
        commands.setConfiguration(newBuildEnviornment.getConfig());
        
        _logger.debug("resetting compiler token");
        watchContext.getCompileToken().setInitialized(false);
        
        
        // Returns true on every call, since no step here reports failure.
        return true;
    }

}
