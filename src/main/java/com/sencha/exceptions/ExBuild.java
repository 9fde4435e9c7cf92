/*
 * Unchecked exception for a failed build, its message formatted as in BasicException.
 */
package com.sencha.exceptions;

public class ExBuild extends BasicException
{
    public ExBuild (String message, Object... args)
    {
        super (message, args);
    }
}
