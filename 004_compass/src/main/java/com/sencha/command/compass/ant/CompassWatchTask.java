/*
 * Ant task that runs compass watch through the shared compass task logic, either blocking the
 * build or on a separate thread when fork is set.
 */
package com.sencha.command.compass.ant;

import com.sencha.command.compass.CompassCommands;
import com.sencha.util.ThreadUtil;

public class CompassWatchTask extends BaseCompassTask
{
    private boolean _fork;
    
    
    public void setFork(boolean enable)
    {
        _fork = enable;
    }
    
    
    protected CompassCommands.BaseCompassCommand getCommand(CompassCommands parent)
    {
        return parent.createWatch();
    }
    
    
    public void doExecute()
    {
        Runnable r = new Runnable() {

            public void run()
            {
                CompassWatchTask.this.superDoExecute();
            }
        };
        
        // Without fork the watch runs inline and blocks the Ant build until it ends; with fork,
        // ThreadUtil.spawn runs it on another thread so the build goes on.
        if(!_fork) {
            r.run();
        }
        else {
            ThreadUtil.spawn(r);
        }
    }
    
    
    private void superDoExecute()
    {
        super.doExecute();
    }
    
}
