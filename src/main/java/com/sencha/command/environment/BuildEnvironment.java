/*
 * Reads a folder's sencha.cfg into a Configuration once, at construction; mustGetAppEnvironment
 * tells application folders from others by the object's class.
 */
package com.sencha.command.environment;

import com.sencha.exceptions.ExNotFound;
import com.sencha.util.Configuration;

import java.io.File;

/**
 * The build settings of a folder: its sencha.cfg, read as Java properties.
 */
public class BuildEnvironment
{
    public static final String CONFIG_FILE_NAME = "sencha.cfg";

    private final File _dir;
    private final Configuration _config = new Configuration ();

    public BuildEnvironment (File dir)
    {
        _dir = dir;
        File cfg = new File (dir, CONFIG_FILE_NAME);
        // A missing sencha.cfg, or a folder of that name, leaves the configuration empty rather
        // than failing.
        if (cfg.isFile ())
        {
            _config.load (cfg);
        }
    }

    public File getDir ()
    {
        return _dir;
    }

    public Configuration getConfig ()
    {
        return _config;
    }

    public AppEnvironment mustGetAppEnvironment ()
    {
        if (this instanceof AppEnvironment)
        {
            return (AppEnvironment) this;
        }
        // A plain BuildEnvironment fails here, naming its folder in the message.
        throw new ExNotFound ("No application found in {0}", _dir);
    }
}
