/*
 * Builds the JSON options file that all Fashion engines read. prepareConfigFile starts from the
 * split, compress and symbols settings, merges in the "fashion" section of an optional JSON config
 * file, adjusts the prune list from the slicer flag, and writes the result. getOptionsFile creates
 * one temporary file per instance and returns that same file on each call, so it has real content
 * only after prepareConfigFile has run.
 */
package com.sencha.tools.fashion;

import com.sencha.logging.SenchaLogManager;
import com.sencha.util.FileUtil;
import com.sencha.util.JsonUtil;
import com.sencha.util.ObjectUtil;
import com.sencha.util.PathUtil;
import com.sencha.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class FashionConfigProvider
{
    private static final Logger _logger = SenchaLogManager.getLogger ();
    private static final String OPTIONS_FILE_NAME = "sencha-cmd-fashion-options";

    private File _optionsFile;
    /**
     * The largest int is the default split value written to the options file unless a caller or
     * the config file changes it.
     */
    private int _split = Integer.MAX_VALUE;
    private boolean _slicer = true;
    private boolean _compress = false;
    private String _configFile;
    private boolean _debug = false;
    private boolean _symbols = false;

    public void prepareConfigFile ()
    {
        Map<String, Object> optionsMap = new HashMap<> ();

        optionsMap.put ("split", getSplit ());
        optionsMap.put ("compress", getCompress ());
        optionsMap.put ("symbols", getSymbols ());

        String configFile = getConfigFile ();

        if (!StringUtil.isNullOrEmpty (configFile))
        {
            if (PathUtil.exists (configFile))
            {
                Map<String, Object> data = JsonUtil.fromJson (FileUtil.readFile (configFile), Map.class);

                // Unwraps an outer "sencha" object, so both {"sencha":{"fashion":{...}}} and
                // {"fashion":{...}} are accepted.
                if (data.containsKey ("sencha"))
                {
                    data = (Map) data.get ("sencha");
                }

                if (data.containsKey ("fashion"))
                {
                    // The config file's fashion section is combined with the setter-based defaults
                    // through ObjectUtil.apply.
                    optionsMap = ObjectUtil.apply (optionsMap, (Map) data.get ("fashion"));
                }
            }
            else
            {
                _logger.warn ("Specified config file {} does not exist", configFile);
            }
        }

        List<String> prune;

        if (optionsMap.containsKey ("prune"))
        {
            // A prune list from the config file is reused and changed in place, so the slicer rule
            // is added to or taken from the user's own entries.
            prune = (List<String>) optionsMap.get ("prune");
        }
        else
        {
            prune = new LinkedList<> ();
        }

        // Slicer off adds the ".x-cmd-slicer" rule to prune; slicer on takes it out even when the
        // config file listed it, though remove drops only its first occurrence.
        if (!_slicer)
        {
            prune.add (".x-cmd-slicer");
        }
        else
        {
            prune.remove (".x-cmd-slicer");
        }

        optionsMap.put ("prune", prune);

        final File optionsFile = getOptionsFile ();

        // The temporary options file is scheduled for deletion when the JVM exits.
        FileUtil.deleteOnExit (optionsFile);

        String content = JsonUtil.toJson (optionsMap);
        FileUtil.writeFile (optionsFile, content);
    }

    /**
     * The same path is returned on every call, so repeated prepareConfigFile calls overwrite one
     * file instead of creating new ones.
     */
    public File getOptionsFile ()
    {
        if (_optionsFile == null)
        {
            _optionsFile = FileUtil.createTmpFile (OPTIONS_FILE_NAME, ".json");
        }

        return _optionsFile;
    }

    public int getSplit ()
    {
        return _split;
    }

    public void setSplit (int split)
    {
        _split = split;
    }

    public boolean getSlicer ()
    {
        return _slicer;
    }

    public void setSlicer (boolean slicer)
    {
        _slicer = slicer;
    }

    public boolean getCompress ()
    {
        return _compress;
    }

    public void setCompress (boolean compress)
    {
        _compress = compress;
    }

    public String getConfigFile ()
    {
        return _configFile;
    }

    public void setConfigFile (String configFile)
    {
        _configFile = configFile;
    }

    public boolean getDebug ()
    {
        return _debug;
    }

    public void setDebug (boolean debug)
    {
        _debug = debug;
    }

    public boolean getSymbols ()
    {
        return _symbols;
    }

    public void setSymbols (boolean symbols)
    {
        _symbols = symbols;
    }
}
