/*
 * Registers FashionCommand as the "fashion" subcommand under the top-level "sencha" command only,
 * and supplies the Ant library resource.
 */
package com.sencha.command.fashion;

import com.sencha.cli.CommandProvider;
import com.sencha.cli.Commands;

public class FashionCommandProvider implements CommandProvider
{
    @Override
    public void extendCommands (Commands parent)
    {
        String name = parent.getCommandName (true);

        if ("sencha".equals (name)) {
            parent.addCommand ("fashion", FashionCommand.class);
        }
    }

    @Override
    public String getAntlibResource ()
    {
        return "com/sencha/tools/fashion/ant/antlib.xml";
    }
}
