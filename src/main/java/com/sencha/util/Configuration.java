/*
 * Keeps string values by key in insertion order and pushes them into bound objects. bind replays
 * every stored value into the new target, and each later set reaches every target bound so far.
 * load goes through set, so bound objects also see each value read from a file.
 */
package com.sencha.util;

import com.sencha.cli.annotations.ConfigKey;
import com.sencha.exceptions.BasicException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * String properties. Each object bound to a configuration gets every value set under a key,
 * before or after binding, through its setter marked @ConfigKey with that key.
 */
public class Configuration
{
    private final Map<String, String> _values = new LinkedHashMap<> ();
    private final List<Object> _targets = new ArrayList<> ();

    public String get (String key)
    {
        return _values.get (key);
    }

    public void set (String key, String value)
    {
        // Stored before any target is called, so a setter that reads get during the call sees the
        // new value.
        _values.put (key, value);
        for (Object target : _targets)
        {
            apply (target, key, value);
        }
    }

    /**
     * Sets each property of a Java properties file.
     */
    public void load (File file)
    {
        Properties props = new Properties ();
        try (Reader reader = new FileReader (file))
        {
            props.load (reader);
        }
        catch (IOException ex)
        {
            throw BasicException.raise (ex);
        }
        // stringPropertyNames gives no fixed order, so the values of one file reach setters in an
        // unspecified order.
        for (String key : props.stringPropertyNames ())
        {
            set (key, props.getProperty (key));
        }
    }

    public void bind (Object target)
    {
        _targets.add (target);
        for (Map.Entry<String, String> entry : _values.entrySet ())
        {
            apply (target, entry.getKey (), entry.getValue ());
        }
    }

    private static void apply (Object target, String key, String value)
    {
        for (Method method : target.getClass ().getMethods ())
        {
            ConfigKey configKey = method.getAnnotation (ConfigKey.class);
            // Every public method, inherited ones included, with this key and one parameter is
            // called, so two setters for one key both run; a key that no method names is stored
            // but reaches no target.
            if (configKey != null && configKey.value ().equals (key) && method.getParameterCount () == 1)
            {
                ObjectUtil.invoke (target, method, ObjectUtil.convert (value, method.getParameterTypes () [0]));
            }
        }
    }
}
