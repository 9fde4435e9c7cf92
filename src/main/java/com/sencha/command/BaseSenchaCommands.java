package com.sencha.command;

import com.sencha.cli.Commands;

/**
 * Base of the program's command levels, the root "sencha" among them.
 */
public class BaseSenchaCommands extends Commands
{
}
