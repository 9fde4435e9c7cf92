package com.sencha.command.environment;

import java.io.File;

/**
 * The build environment of an application folder.
 */
public class AppEnvironment extends BuildEnvironment
{
    public AppEnvironment (File dir)
    {
        super (dir);
    }
}
