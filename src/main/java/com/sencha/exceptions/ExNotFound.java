/*
 * Unchecked exception for something not found, such as an application in a folder.
 */
package com.sencha.exceptions;

public class ExNotFound extends BasicException
{
    public ExNotFound (String message, Object... args)
    {
        super (message, args);
    }
}
