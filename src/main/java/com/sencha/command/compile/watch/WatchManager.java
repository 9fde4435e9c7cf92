/*
 * Process-wide registry of open watch contexts, reached through the single instance returned by
 * getInstance.
 */
package com.sencha.command.compile.watch;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the open watch contexts of this program.
 */
public class WatchManager
{
    private static final WatchManager _instance = new WatchManager ();
    /**
     * Copy-on-write, so threads may add or remove while others iterate the read-only view, each
     * iteration seeing a snapshot; a context added twice is kept twice, and remove drops one of
     * them.
     */
    private final List<WatchContext> _contexts = new CopyOnWriteArrayList<> ();

    public static WatchManager getInstance ()
    {
        return _instance;
    }

    public void addWatchContext (WatchContext context)
    {
        _contexts.add (context);
    }

    public void removeWatchContext (WatchContext context)
    {
        _contexts.remove (context);
    }

    public int getContextCount ()
    {
        return _contexts.size ();
    }

    public Collection<WatchContext> getWatchContexts ()
    {
        return Collections.unmodifiableList (_contexts);
    }
}
