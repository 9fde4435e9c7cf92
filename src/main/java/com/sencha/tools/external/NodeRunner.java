/*
 * Runs node, optionally with the inspector flag set by setDebug.
 */
package com.sencha.tools.external;

import com.sencha.util.CollectionUtil;

import java.util.List;

public class NodeRunner extends BaseExternalCommandRunner
{
    private boolean _debug;

    /**
     * Debugging starts node with --inspect, for Chrome devtools.
     */
    public void setDebug (boolean debug)
    {
        _debug = debug;
    }

    @Override
    protected List<String> getCommand ()
    {
        // wrap makes a new modifiable list on each call, so adding the flag here and the arguments
        // in spawn never changes a shared list.
        List<String> command = CollectionUtil.wrap ("node");
        if (_debug)
        {
            command.add ("--inspect");
        }
        return command;
    }
}
