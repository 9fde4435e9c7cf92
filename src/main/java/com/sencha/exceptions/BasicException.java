package com.sencha.exceptions;

import java.text.MessageFormat;

/**
 * Base of the program's unchecked exceptions. A message given with arguments is a MessageFormat
 * pattern, so "exited with code : {0}" names the first argument.
 */
public class BasicException extends RuntimeException
{
    public BasicException (String message, Object... args)
    {
        super (args.length == 0 ? message : MessageFormat.format (message, args));
    }

    public BasicException (Throwable cause)
    {
        super (cause.getMessage (), cause);
    }

    public RuntimeException raise ()
    {
        return this;
    }

    /**
     * Returns an unchecked exception to throw for ex: ex itself when it is unchecked.
     */
    public static RuntimeException raise (Throwable ex)
    {
        if (ex instanceof RuntimeException)
        {
            return (RuntimeException) ex;
        }
        return new BasicException (ex);
    }
}
