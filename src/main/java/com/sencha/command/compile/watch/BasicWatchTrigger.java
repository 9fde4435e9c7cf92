package com.sencha.command.compile.watch;

/**
 * An action that a watch runs on its context when a trigger fires.
 */
public abstract class BasicWatchTrigger
{
    /**
     * Returns whether the action succeeded.
     */
    public abstract boolean processTriggerAction (WatchContext watchContext);
}
