/*
 * Unchecked exception for a failed external process, with a MessageFormat message.
 */
package com.sencha.exceptions;

public class ExProcess extends BasicException
{
    public ExProcess (String message, Object... args)
    {
        super (message, args);
    }
}
