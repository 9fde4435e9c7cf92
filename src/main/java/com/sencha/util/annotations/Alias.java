package com.sencha.util.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names a parameter, such as the positional arguments of a command's execute method.
 */
@Retention (RetentionPolicy.RUNTIME)
public @interface Alias
{
    String value ();
}
