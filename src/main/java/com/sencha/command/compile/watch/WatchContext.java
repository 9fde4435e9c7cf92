package com.sencha.command.compile.watch;

import com.sencha.command.compile.CompileCommands;

/**
 * One open watch: its environment watcher, compile commands and compile token, and whether its
 * web server holds requests while a build runs.
 */
public class WatchContext
{
    private final BuildEnvironmentWatcher _envWatcher;
    private final CompileCommands _compileCommands;
    private final CompileToken _compileToken = new CompileToken ();
    private volatile boolean _webServerLocked;

    public WatchContext (BuildEnvironmentWatcher envWatcher, CompileCommands compileCommands)
    {
        _envWatcher = envWatcher;
        _compileCommands = compileCommands;
    }

    public BuildEnvironmentWatcher getEnvWatcher ()
    {
        return _envWatcher;
    }

    public CompileCommands getCompileCommands ()
    {
        return _compileCommands;
    }

    public CompileToken getCompileToken ()
    {
        return _compileToken;
    }

    public boolean isWebServerLocked ()
    {
        return _webServerLocked;
    }

    public void lockWebServer ()
    {
        _webServerLocked = true;
    }

    public void unlockWebServer ()
    {
        _webServerLocked = false;
    }
}
