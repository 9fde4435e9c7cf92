package com.sencha.cli;

import com.sencha.exceptions.BasicException;
import com.sencha.util.ObjectUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A command that runs: its options are set through its setters, and the remaining arguments go
 * to its execute method.
 */
public class Command
{
    private static final List<Class<?>> OPTION_TYPES = Arrays.asList (
        String.class, boolean.class, Boolean.class, int.class, Integer.class);

    /**
     * Runs the command on the arguments that follow its name.
     */
    public void run (List<String> args)
    {
        List<String> positional = applyOptions (this, args, false);
        for (Method method : getClass ().getMethods ())
        {
            if (method.getName ().equals ("execute"))
            {
                ObjectUtil.invoke (this, method, executeArgs (method, positional));
                return;
            }
        }
        throw new BasicException ("{0} has no execute method", getClass ().getSimpleName ());
    }

    private static Object [] executeArgs (Method method, List<String> positional)
    {
        Class<?> [] types = method.getParameterTypes ();
        if (method.isVarArgs ())
        {
            return new Object [] { positional.toArray (new String [positional.size ()]) };
        }
        if (types.length != positional.size ())
        {
            throw new BasicException ("Expected {0} argument(s), got {1}", types.length, positional.size ());
        }
        Object [] values = new Object [types.length];
        for (int i = 0; i < types.length; i++)
        {
            values [i] = ObjectUtil.convert (positional.get (i), types [i]);
        }
        return values;
    }

    /**
     * Sets each "-name value" or "--name value" in args through the target's setter of that name,
     * matched ignoring case and hyphens. A boolean option takes a following true or false, and
     * alone means true; any other option takes the next argument whatever it is. Returns the other
     * arguments; with stopAtArgument, the first of them ends the options and all from it are
     * returned.
     */
    public static List<String> applyOptions (Object target, List<String> args, boolean stopAtArgument)
    {
        List<String> rest = new ArrayList<> ();
        for (int i = 0; i < args.size (); i++)
        {
            String arg = args.get (i);
            if (!arg.startsWith ("-") || arg.length () < 2)
            {
                if (stopAtArgument)
                {
                    rest.addAll (args.subList (i, args.size ()));
                    break;
                }
                rest.add (arg);
                continue;
            }
            Method setter = findSetter (target, arg);
            Class<?> type = setter.getParameterTypes () [0];
            String value;
            if (type == boolean.class || type == Boolean.class)
            {
                boolean given = i + 1 < args.size () && args.get (i + 1).matches ("(?i)true|false");
                value = given ? args.get (++i) : "true";
            }
            else if (i + 1 < args.size ())
            {
                value = args.get (++i);
            }
            else
            {
                throw new BasicException ("Missing value for option {0}", arg);
            }
            ObjectUtil.invoke (target, setter, ObjectUtil.convert (value, type));
        }
        return rest;
    }

    private static Method findSetter (Object target, String option)
    {
        String name = "set" + normalize (option);
        for (Method method : target.getClass ().getMethods ())
        {
            if (normalize (method.getName ()).equals (name) && method.getParameterCount () == 1
                && OPTION_TYPES.contains (method.getParameterTypes () [0]))
            {
                return method;
            }
        }
        throw new BasicException ("Unknown option {0}", option);
    }

    static String normalize (String name)
    {
        return name.replace ("-", "").replace ("_", "").toLowerCase ();
    }
}
