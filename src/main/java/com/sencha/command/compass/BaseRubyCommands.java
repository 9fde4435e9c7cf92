/*
 * Runs Ruby command lines, such as compass invocations, either with a system-installed ruby
 * executable or with a JRuby jar bundled in the lib directory under this class's base directory.
 * Building an instance probes for a global ruby by running ruby --version, and the probe's result
 * seeds the native flag. setNative and setRubyPath can override that flag later. runRubyCommand
 * picks the interpreter prefix from the flag, appends the caller's arguments, points GEM_HOME and
 * GEM_PATH at the gem directory, and waits for the spawned process, so configuration must be set
 * before it is called.
 */
package com.sencha.command.compass;

import com.sencha.cli.annotations.ConfigKey;
import com.sencha.cli.annotations.Doc;
import com.sencha.command.BaseSenchaCommands;
import com.sencha.exceptions.BasicException;
import com.sencha.exceptions.ExInterrupted;
import com.sencha.exceptions.ExNotFound;
import com.sencha.exceptions.ExProcess;
import com.sencha.logging.SenchaLogManager;
import com.sencha.util.ExternalProcess;
import com.sencha.util.Locator;
import com.sencha.util.ObjectUtil;
import com.sencha.util.PathUtil;
import com.sencha.util.PlatformUtil;
import com.sencha.util.ProcessUtil;
import com.sencha.util.RegexUtil;
import com.sencha.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public class BaseRubyCommands extends BaseSenchaCommands {
    // Init ==================================================================
    private static final Logger _logger = SenchaLogManager.getLogger();

    /**
     * Executable used only when the native flag is set; the detection probe always runs plain
     * ruby, not this path.
     */
    protected String _nativeRubyPath = "ruby";

    /**
     * Evaluated during construction, so each new instance spawns a ruby --version process before
     * any setter can run.
     */
    protected boolean _useNative = detectGlobalRuby();

    public static final String MAX_RUBY_VER = "3.0";

    public static final boolean REQUIRE_RUBY_VER = false;

    /**
     * Both the gems and lib directories below are resolved under this base directory; for the
     * non-native path, lib must hold the JRuby jar.
     */
    private String _baseDir = Locator.getBaseDir(BaseRubyCommands.class);

    private String _gemDir = PathUtil.join(_baseDir, "gems");

    private String _libDir = PathUtil.join(_baseDir, "lib");

    public boolean getNative() {
        return _useNative;
    }

    public String getRubyPath() {
        return _nativeRubyPath;
    }

    // Config ================================================================
    @Doc("Enables / disables calls to system installed MRI compass")
    public void setNative(boolean enable) {
        _useNative = enable;
    }

    @ConfigKey("native.ruby.path")
    @Doc("set the path to MRI ruby executable")
    public void setRubyPath(String path) {
        // Giving an explicit path also switches to the native runtime, so going back to JRuby
        // needs a later setNative(false).
        _nativeRubyPath = path;
        _useNative = true;
    }

    public void setGemDir(String path) {
        _gemDir = path;
    }

    public String getGemDir(){
      return _gemDir;
    }

    // Ruby Api =============================================================
    public void runRubyCommand(String[] command) {
        runRubyCommand(command, new HashMap<String, Object>());
    }

    public void runRubyCommand(String[] command, Map<String, Object> env) {
        runRubyCommand(command, env, new File("."));
    }

    public void runRubyCommand(String[] command, Map<String, Object> env, File workDir) {
        // Both candidate interpreter prefixes are built on every call, and only one of them is
        // used below.
        List<String> fullArgs = new ArrayList<String>();
        List<String> jvmArgs = new ArrayList<String>();
        List<String> mriArgs = new ArrayList<String>();

        String jrubyJar = "jruby-complete-1.7.3.jar";
        File jrubyFile = new File(_libDir, jrubyJar);

        // The classpath has a single entry, so the platform separator is never actually inserted.
        Collections.addAll(jvmArgs,
            "java",
            "-cp",
            StringUtil.join(
               new Object[] { PathUtil.getCanonicalPath(jrubyFile) },
               PlatformUtil.isWindows() ? ";" : ":"
            ),
            "org.jruby.Main"
        );

        Collections.addAll(mriArgs,
            getRubyPath()
        );

        List<String> interpreterArgs = jvmArgs;

        if (_useNative) {
            _logger.info("executing compass using system installed ruby runtime");
            interpreterArgs = mriArgs;
        } else {
            // Without native ruby the bundled jar is the only fallback, so a missing jar aborts
            // before any process is started.
            if (!jrubyFile.exists()) {
                _logger.error(StringUtil.join(new String[]{
                    StringUtil.NewLine,
                    "Did not find a system installed ruby runtime",
                    "Please install ruby for this platform and ensure that",
                    "a ruby command compatible with 1.8 or 1.9 is available",
                    "on the system path.",
                    ""
                }, StringUtil.NewLine));

                throw new ExNotFound("Failed to detect ruby");
            } else {
                _logger.info("executing compass using bundled jruby runtime");
            }
        }

        fullArgs.addAll(interpreterArgs);
        Collections.addAll(fullArgs, command);
        // These keys are written into the caller's own map, replacing any GEM_HOME or GEM_PATH it
        // already held, and that same map is handed to the process.
        env.put("GEM_HOME", getGemDir());
        env.put("GEM_PATH", getGemDir());

        if (_logger.isDebugEnabled()) {
            _logger.debug("executing compass : {}", StringUtil.join(fullArgs, " "));
        }

        ExternalProcess proc = ProcessUtil.spawn(
            fullArgs.toArray(new String[fullArgs.size()]),
            workDir,
            env,
            false,
            true
        );

        try {
            proc.waitFor();

            int eCode = proc.getExitCode();

            // Only a positive exit code counts as failure; zero or a negative code returns
            // normally.
            if (eCode > 0) {
                throw new ExProcess(
                    "compass process exited with non-zero code : {0}", eCode
                ).raise();
            }
        } catch(ExInterrupted ex) {
            ObjectUtil.ignore(ex);
            // noop;
            return;
        } catch(Exception ex) {
            if(ex instanceof InterruptedException) {
                ObjectUtil.ignore(ex);
                return;
            } else {
                throw BasicException.raise(ex);
            }
        } finally {
            // The finally block destroys the process on every path, including success and
            // interruption.
            _logger.debug("Stopping ruby process...");
            proc.destroy();
        }
    }

    public boolean detectGlobalRuby() {
        try {
            String[] command = new String[] {
                "ruby",
                "--version"
            };

            ExternalProcess proc = ProcessUtil.exec(command);
            String output        = proc.getOutput();

            // A version is required as well as a zero exit: output such as ruby 1.9.3p392 contains
            // 1.9.3, which matches the three-part pattern and gives true, while output holding
            // only 1.9 gives false.
            if (output.length() > 0 && proc.getExitCode() == 0) {
                _logger.debug("ruby detected, checking for version in : {}", proc.getOutput());
                Pattern verRegex = RegexUtil.getInstance().get("(\\d{1,5}\\.\\d{1,5}\\.\\d{1,5})", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
                Matcher  match   = verRegex.matcher(output);

                if (!match.find()) {
                    _logger.debug("unable to detect version number in output");
                    return false;
                }

                return true;
            } else {
                return false;
            }
        } catch(Exception ex) {
            // Any failure to run the probe, such as no ruby on the path, counts as not detected.
            return false;
        }
    }
}
