package com.sencha.exceptions;

/**
 * Raised when a thread is interrupted while it waits, for example for an external process.
 */
public class ExInterrupted extends BasicException
{
    public ExInterrupted (InterruptedException cause)
    {
        super (cause);
    }
}
