package com.sencha.command;

import com.sencha.cli.Command;

/**
 * Base of the program's runnable commands.
 */
public class BaseSenchaCommand extends Command
{
}
