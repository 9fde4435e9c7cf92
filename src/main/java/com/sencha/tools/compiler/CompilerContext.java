/*
 * Pairs a compile's fixed configuration with a build environment that can be replaced; the
 * environment is null until setBuildEnvironment is called.
 */
package com.sencha.tools.compiler;

import com.sencha.command.environment.BuildEnvironment;
import com.sencha.util.Configuration;

/**
 * What a compile runs with: its configuration and build environment.
 */
public class CompilerContext
{
    private final Configuration _configuration;
    private BuildEnvironment _buildEnvironment;

    /**
     * The configuration is held as given, so changes made to it elsewhere are seen here.
     */
    public CompilerContext (Configuration configuration)
    {
        _configuration = configuration;
    }

    public Configuration getConfiguration ()
    {
        return _configuration;
    }

    public BuildEnvironment getBuildEnvironment ()
    {
        return _buildEnvironment;
    }

    public void setBuildEnvironment (BuildEnvironment buildEnvironment)
    {
        _buildEnvironment = buildEnvironment;
    }
}
