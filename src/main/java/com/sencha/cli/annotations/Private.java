package com.sencha.cli.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a command or option that the command listing leaves out.
 */
@Retention (RetentionPolicy.RUNTIME)
public @interface Private
{
}
