package com.sencha.ant;

import org.apache.tools.ant.Task;

/**
 * Base of the program's Ant tasks: execute runs doExecute.
 */
public abstract class BaseAntTask extends Task
{
    @Override
    public void execute ()
    {
        doExecute ();
    }

    protected abstract void doExecute ();
}
