/*
 * Gets SLF4J loggers either by name or named after the calling class.
 */
package com.sencha.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SenchaLogManager
{
    /**
     * The logger named after the calling class.
     */
    public static Logger getLogger ()
    {
        // getCallerClass gives the class that called getLogger, and it needs the
        // RETAIN_CLASS_REFERENCE option or it throws.
        return LoggerFactory.getLogger (
            StackWalker.getInstance (StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass ());
    }

    public static Logger getLogger (String name)
    {
        return LoggerFactory.getLogger (name);
    }
}
