package com.sencha.command.compile.watch;

/**
 * Compile state kept between the builds of a watch; an uninitialized token is built anew.
 */
public class CompileToken
{
    private boolean _initialized;

    public boolean isInitialized ()
    {
        return _initialized;
    }

    public void setInitialized (boolean initialized)
    {
        _initialized = initialized;
    }
}
