/*
 * An Ant task that runs the compass watch command either inline or on a background thread, and can
 * later stop a background run by name. When fork is set and refName is non-empty, the spawned
 * thread is recorded in a static token map shared by all instances. A later task with stop set and
 * the same refName can then look it up and interrupt that thread. A run with stop set never starts
 * a watch; it only signals one that already exists.
 */
package com.sencha.command.compass.ant;

import com.sencha.command.compass.CompassCommands;
import com.sencha.logging.SenchaLogManager;
import com.sencha.util.StringUtil;
import com.sencha.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.Project;
import org.slf4j.Logger;

public class CompassWatchTask extends BaseCompassTask {
    // Init  ==================================================================
    private static final Logger _logger = SenchaLogManager.getLogger();

    private boolean _fork;

    private String _refName;

    private boolean _stop = false;

    /**
     * Static, so tokens outlive the task that created them. Entries are never removed, and reusing
     * a refName replaces the earlier token, which leaves the earlier thread unreachable from here.
     */
    private static Map<String, CompassWatchToken> _tokens = new HashMap<String, CompassWatchToken>();

    // Properties ================================================================
    public void setRefName(String name) {
        _refName = name;
    }

    public String getRefName() {
        return _refName;
    }

    public void setStop(boolean enable) {
        _stop = enable;
    }

    public boolean getStop() {
        return _stop;
    }

    public void setFork(boolean enable) {
        _fork = enable;
    }

    @Override
    protected CompassCommands.BaseCompassCommand getCommand(CompassCommands parent) {
        return parent.createWatch();
    }

    @Override
    public void doExecute() {
        if (getStop()) {
            String refName      = getRefName();
            CompassWatchToken watchToken = _tokens.get(refName);

            if (watchToken != null) {
                watchToken.stop();
            } else {
                _logger.info("No compass watch token {}", refName);
            }
        } else {
            // Wrapping the inherited execution in a Runnable lets the same work run either inline
            // or on a spawned thread.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    superDoExecute();
                }
            };

            // Without fork, the call blocks until the watch command returns.
            if (!_fork) {
                r.run();
            } else {
                String refName = getRefName();
                Thread t = ThreadUtil.spawn(r);

                // A forked run without a refName gets no token, so no stop task can reach its
                // thread.
                if (!StringUtil.isNullOrEmpty(refName)) {
                    _logger.info("Creating compass watch token {}", refName);
                    _tokens.put(refName, new CompassWatchToken(t));
                }
            }
        }
    }

    // Project Api ================================================
    public Project getRootProject() {
        return getProject();
    }

    /**
     * Gives the anonymous Runnable a direct call to the inherited doExecute, bypassing this
     * class's override, which would otherwise re-enter the stop and fork logic.
     */
    private void superDoExecute() {
        super.doExecute();
    }

    // Classes ====================================================
    public static class CompassWatchToken {
        Thread _thread;

        public CompassWatchToken(Thread t) {
            _thread = t;
        }

        public void stop() {
            _logger.info("Stopping compass watch process...");
            // Stopping only interrupts the thread and does not wait for it; the watch ends only if
            // the running code reacts to the interrupt.
            _thread.interrupt();
        }
    }
}
