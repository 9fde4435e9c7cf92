/*
 * Runtime annotation holding the help text that Commands.listCommands shows beside a command.
 */
package com.sencha.cli.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention (RetentionPolicy.RUNTIME)
public @interface Doc
{
    String value ();
}
