package com.sencha.command.compass.ant;

import com.sencha.command.compass.CompassCommands;

/**
 * Task providing the 'compass compile' children command short hand.
 * 
 */
public class CompassCompileTask extends BaseCompassTask
{
    
    /**
     * Each run gets a new compile command bound to the given CompassCommands.
     */
    protected CompassCommands.BaseCompassCommand getCommand(CompassCommands parent)
    {
        return parent.createCompile();
    }
    
}
