/*
 * Keeps one Rhino global scope, built in the constructor, that scripts are loaded into and
 * functions are called from. Each method that runs script enters a Context configured the same way
 * by enter and exits it in finally, because Rhino ties an entered Context to the current thread.
 */
package com.sencha.util;

import com.sencha.exceptions.BasicException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * One Rhino scope. Each call enters its own Context, so one host serves any thread.
 */
public class JavaScriptHost
{
    private final boolean _debug;
    private final int _optimizationLevel;
    private final ScriptableObject _scope;

    /**
     * The debug host: interpreted, so script errors carry file and line.
     */
    public JavaScriptHost ()
    {
        this (true, -1);
    }

    public JavaScriptHost (boolean debug, int optimizationLevel)
    {
        _debug = debug;
        _optimizationLevel = optimizationLevel;
        Context cx = enter ();
        try
        {
            _scope = cx.initStandardObjects ();
        }
        finally
        {
            Context.exit ();
        }
    }

    private Context enter ()
    {
        Context cx = Context.enter ();
        cx.setLanguageVersion (Context.VERSION_ES6);
        // Debug forces -1, Rhino's interpreted mode, whatever level was given; without debug the
        // given level is used.
        cx.setOptimizationLevel (_debug ? -1 : _optimizationLevel);
        cx.setGeneratingDebug (_debug);
        return cx;
    }

    /**
     * Defines a global.
     */
    public void set (String name, Object value)
    {
        // Strings, numbers and booleans pass as script values; other Java objects are wrapped so
        // that script can call their methods.
        ScriptableObject.putProperty (_scope, name, Context.javaToJS (value, _scope));
    }

    /**
     * Runs a script file in the scope.
     */
    public void load (File file)
    {
        Context cx = enter ();
        try (Reader reader = new FileReader (file))
        {
            // The file's path is the source name and lines count from 1, so script errors report
            // that file and line.
            cx.evaluateReader (_scope, reader, file.getPath (), 1, null);
        }
        catch (IOException ex)
        {
            throw BasicException.raise (ex);
        }
        finally
        {
            Context.exit ();
        }
    }

    public Object call (String name, Object... args)
    {
        return call (Object.class, name, args);
    }

    /**
     * Calls a global function and converts its result to type.
     */
    @SuppressWarnings ("unchecked")
    public <T> T call (Class<T> type, String name, Object... args)
    {
        Context cx = enter ();
        try
        {
            Object fn = ScriptableObject.getProperty (_scope, name);
            // A missing global and a global that is not a function both fail here, before any
            // argument is converted.
            if (!(fn instanceof Function))
            {
                throw new BasicException ("No script function {0}", name);
            }
            Object [] jsArgs = new Object [args.length];
            for (int i = 0; i < args.length; i++)
            {
                jsArgs [i] = Context.javaToJS (args [i], _scope);
            }
            // The scope serves both as the call's scope and as its this.
            Object result = ((Function) fn).call (cx, _scope, _scope, jsArgs);
            // jsToJava converts the result to type, failing when it cannot, so the unchecked cast
            // holds.
            return (T) Context.jsToJava (result, type);
        }
        finally
        {
            // Exit pairs with the enter above even when the call throws, keeping the thread's
            // Context entries balanced.
            Context.exit ();
        }
    }
}
