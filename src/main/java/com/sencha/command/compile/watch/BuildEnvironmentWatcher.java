/*
 * Holds a watch's build environment; reloadBuildEnviornment reads a new one from the same folder
 * but leaves the held one unchanged until setBuildEnviornment stores it.
 */
package com.sencha.command.compile.watch;

import com.sencha.command.environment.AppEnvironment;
import com.sencha.command.environment.BuildEnvironment;

/**
 * Holds a watch's current build environment.
 */
public class BuildEnvironmentWatcher
{
    private BuildEnvironment _buildEnvironment;

    public BuildEnvironmentWatcher (BuildEnvironment buildEnvironment)
    {
        _buildEnvironment = buildEnvironment;
    }

    public BuildEnvironment getBuildEnviornment ()
    {
        return _buildEnvironment;
    }

    public void setBuildEnviornment (BuildEnvironment buildEnvironment)
    {
        _buildEnvironment = buildEnvironment;
    }

    /**
     * Reads the same kind of environment from the same folder again.
     */
    public BuildEnvironment reloadBuildEnviornment ()
    {
        // An AppEnvironment reloads as an AppEnvironment; any other kind, subclasses included,
        // comes back as a plain BuildEnvironment.
        return _buildEnvironment instanceof AppEnvironment
            ? new AppEnvironment (_buildEnvironment.getDir ())
            : new BuildEnvironment (_buildEnvironment.getDir ());
    }
}
