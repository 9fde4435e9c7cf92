/*
 * Registers the compass command group only under the top-level command named "sencha", and gives
 * the classpath resource that defines the compass Ant tasks.
 */
package com.sencha.command.compass;

import com.sencha.cli.CommandProvider;
import com.sencha.cli.Commands;

public class CompassCommandProvider implements CommandProvider
{

    @Override
    public void extendCommands(Commands parent)
    {
        String name = parent.getCommandName(true);
        
        if("sencha".equals(name)) {
            parent.addCommand("compass", CompassCommands.class);
        }
    }
    
    public String getAntlibResource()
    {
        return "com/sencha/command/compass/ant/antlib.xml";
    }
}
