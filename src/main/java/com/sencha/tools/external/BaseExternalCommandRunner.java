package com.sencha.tools.external;

import com.sencha.util.ExternalProcess;
import com.sencha.util.ProcessUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Runs an external program, such as node, on the given arguments.
 */
public abstract class BaseExternalCommandRunner
{
    private boolean _streamOutput;

    public void setStreamOutput (boolean streamOutput)
    {
        _streamOutput = streamOutput;
    }

    /**
     * The program and its own options, before the arguments.
     */
    protected abstract List<String> getCommand ();

    /**
     * Starts the program in the folder pwd and returns it running.
     */
    public ExternalProcess spawn (String [] args, String pwd)
    {
        List<String> command = getCommand ();
        Collections.addAll (command, args);
        return ProcessUtil.spawn (command.toArray (new String [command.size ()]), new File (pwd), null,
            false, _streamOutput);
    }
}
