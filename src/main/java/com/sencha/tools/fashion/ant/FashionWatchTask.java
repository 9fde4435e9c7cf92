/*
 * Runs a FashionCommand in watch mode from Ant, either blocking on the calling thread or on a
 * spawned thread. A forked run that has a refName is recorded in a static map shared by all
 * instances of the task. A later task with stop set and the same refName looks up that entry and
 * interrupts its thread. While a build is in progress, the web server of the watch manager's
 * context is locked, and it is unlocked again when the build goes idle, but only when exactly one
 * watch context exists.
 */
package com.sencha.tools.fashion.ant;

import com.sencha.ant.BaseAntTask;
import com.sencha.command.compile.watch.WatchContext;
import com.sencha.command.compile.watch.WatchManager;
import com.sencha.command.fashion.FashionCommand;
import com.sencha.logging.SenchaLogManager;
import com.sencha.util.CollectionUtil;
import com.sencha.util.StringUtil;
import com.sencha.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class FashionWatchTask extends BaseAntTask {
    private static final Logger _logger = SenchaLogManager.getLogger();

    private boolean _fork;
    private String _refName;
    private boolean _stop = false;
    /**
     * Static so a stop task, which is a separate instance, can find a thread started by an earlier
     * one; putting an existing name replaces the old token, and stopping never removes an entry.
     */
    private static Map<String, FashionWatchToken> _tokens = new HashMap<String, FashionWatchToken>();

    private String  _inputFile;
    private String  _outputFile;
    private String  _configFile;
    private boolean _compress;
    /**
     * Integer.MAX_VALUE is the value handed to setSplit when no split is set.
     */
    private int     _split = Integer.MAX_VALUE;
    private String  _saveFile;

    public FashionWatchTask() {
    }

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
    protected void doExecute() {
        // Stop mode never builds; it only signals a thread registered earlier under the same
        // refName.
        if(this.getStop()) {
            String refName = this.getRefName();
            FashionWatchToken watchToken = _tokens.get(refName);
            if(watchToken != null) {
                watchToken.stop();
            }
            else {
                _logger.info("No fashion watch token {}", refName);
            }
        }
        else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    runFashion();
                }
            };

            // Without fork the command runs on Ant's thread, so the task does not return until
            // cmd.execute returns.
            if(!_fork) {
                r.run();
            }
            else {
                String refName = getRefName();

                Thread t = ThreadUtil.spawn(r);
                // A forked run without a refName still starts but gets no token, so no stop task
                // can reach it.
                if(! StringUtil.isNullOrEmpty(refName)) {
                    _logger.info("Creating fashion watch token {}", refName);
                    _tokens.put(refName, new FashionWatchToken(t));
                }
            }
        }
    }

    private void runFashion() {
        FashionCommand cmd = new FashionCommand();

        final WatchManager manager = WatchManager.getInstance();

        // With zero or several watch contexts there is no lock; with exactly one, index 0 is that
        // context.
        cmd.onBuildStarted = new Runnable() {
            @Override
            public void run() {
                if(manager.getContextCount() == 1) {
                    WatchContext ctx = CollectionUtil.wrap(manager.getWatchContexts()).get(0);

                    ctx.lockWebServer();
                }
            }
        };

        // Mirrors onBuildStarted, releasing the same lone context's web server once the build goes
        // idle.
        cmd.onBuildIdle = new Runnable() {
            @Override
            public void run() {
                if(manager.getContextCount() == 1) {
                    WatchContext ctx = CollectionUtil.wrap(manager.getWatchContexts()).get(0);

                    ctx.unlockWebServer();
                }
            }
        };

        cmd.setStreamOutput(true);
        cmd.setWatchMode(true);

        cmd.setCompress(_compress);
        cmd.setSplit(_split);
        cmd.setSaveFile(_saveFile);
        cmd.setConfigFile(_configFile);

        cmd.execute(_inputFile, _outputFile);
    }

    public String getInputFile() {
        return _inputFile;
    }

    public void setInputFile(String inputFile) {
        this._inputFile = inputFile;
    }

    public String getOutputFile() {
        return _outputFile;
    }

    public void setOutputFile(String outputFile) {
        this._outputFile = outputFile;
    }

    public String getConfigFile() {
        return _configFile;
    }

    public void setConfigFile(String configFile) {
        this._configFile = configFile;
    }

    public boolean isCompress() {
        return _compress;
    }

    public void setCompress(boolean compress) {
        this._compress = compress;
    }

    public int getSplit() {
        return _split;
    }

    public void setSplit(int split) {
        this._split = split;
    }

    public String getSaveFile() {
        return _saveFile;
    }

    public void setSaveFile(String saveFile) {
        this._saveFile = saveFile;
    }

    /**
     * Holds the forked thread so that a later stop request can interrupt it.
     */
    public static class FashionWatchToken {
        Thread _thread;

        public FashionWatchToken(Thread t) {
            _thread = t;
        }

        /**
         * interrupt only sets the thread's interrupt flag and wakes blocking calls, so the watch
         * ends only if the command reacts to it.
         */
        public void stop() {
            _logger.info("Stopping fashion watch process...");
            _thread.interrupt();
        }
    }
}
