package com.sencha.cli;

import com.sencha.cli.annotations.Doc;
import com.sencha.cli.annotations.Private;
import com.sencha.exceptions.BasicException;
import com.sencha.util.Configuration;
import com.sencha.util.ObjectUtil;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeMap;

/**
 * A level of the command line. Its sub-commands are those added with addCommand and those its
 * public createXxx() methods make, named xxx.
 */
public class Commands
{
    private String _name;
    private Commands _parent;
    private Configuration _configuration;
    private final Map<String, Class<?>> _commands = new LinkedHashMap<> ();

    /**
     * Names this level, and lets every provider extend it.
     */
    public void init (String name, Commands parent)
    {
        _name = name;
        _parent = parent;
        for (CommandProvider provider : ServiceLoader.load (CommandProvider.class))
        {
            provider.extendCommands (this);
        }
    }

    public void addCommand (String name, Class<?> type)
    {
        _commands.put (name, type);
    }

    /**
     * With full, the names from the root down, such as "sencha compass".
     */
    public String getCommandName (boolean full)
    {
        return full && _parent != null ? _parent.getCommandName (true) + " " + _name : _name;
    }

    public Configuration getConfiguration ()
    {
        return _configuration;
    }

    /**
     * Each value set in the configuration reaches this object's @ConfigKey setter of its key.
     */
    public void setConfiguration (Configuration configuration)
    {
        _configuration = configuration;
        configuration.bind (this);
    }

    /**
     * Applies this level's options, then runs the command named by the first other argument with
     * the arguments after it. With no command or an unknown one, lists the commands and fails.
     */
    public void dispatch (List<String> args)
    {
        List<String> rest = Command.applyOptions (this, args, true);
        Object command = rest.isEmpty () ? null : createCommand (rest.get (0));
        if (command == null)
        {
            System.out.println (listCommands ());
            throw rest.isEmpty ()
                ? new BasicException ("Expected a command of {0}", getCommandName (true))
                : new BasicException ("Unknown command {0} of {1}", rest.get (0), getCommandName (true));
        }
        List<String> commandArgs = rest.subList (1, rest.size ());
        if (command instanceof Commands)
        {
            ((Commands) command).init (rest.get (0), this);
            ((Commands) command).dispatch (commandArgs);
        }
        else
        {
            ((Command) command).run (commandArgs);
        }
    }

    private Object createCommand (String name)
    {
        try
        {
            if (_commands.containsKey (name))
            {
                return _commands.get (name).getDeclaredConstructor ().newInstance ();
            }
        }
        catch (ReflectiveOperationException ex)
        {
            throw BasicException.raise (ex);
        }
        Method create = getCreateMethods ().get (name);
        return create == null ? null : ObjectUtil.invoke (this, create);
    }

    private Map<String, Method> getCreateMethods ()
    {
        Map<String, Method> methods = new TreeMap<> ();
        for (Method method : getClass ().getMethods ())
        {
            String name = method.getName ();
            if (name.startsWith ("create") && name.length () > 6 && method.getParameterCount () == 0)
            {
                methods.put (name.substring (6).toLowerCase (), method);
            }
        }
        return methods;
    }

    /**
     * Each command of this level but the @Private ones, with its @Doc text.
     */
    public String listCommands ()
    {
        Map<String, String> docs = new TreeMap<> ();
        for (Map.Entry<String, Class<?>> entry : _commands.entrySet ())
        {
            putDoc (docs, entry.getKey (), entry.getValue ().getAnnotation (Private.class),
                entry.getValue ().getAnnotation (Doc.class));
        }
        for (Map.Entry<String, Method> entry : getCreateMethods ().entrySet ())
        {
            Method method = entry.getValue ();
            Class<?> type = method.getReturnType ();
            Private hidden = method.isAnnotationPresent (Private.class) ? method.getAnnotation (Private.class)
                : type.getAnnotation (Private.class);
            putDoc (docs, entry.getKey (), hidden, method.isAnnotationPresent (Doc.class)
                ? method.getAnnotation (Doc.class) : type.getAnnotation (Doc.class));
        }
        StringBuilder text = new StringBuilder ("Commands of " + getCommandName (true) + ":");
        for (Map.Entry<String, String> entry : docs.entrySet ())
        {
            text.append (String.format ("%n  %-12s %s", entry.getKey (), entry.getValue ()));
        }
        return text.toString ();
    }

    private static void putDoc (Map<String, String> docs, String name, Private hidden, Doc doc)
    {
        if (hidden == null)
        {
            docs.put (name, doc == null ? "" : doc.value ());
        }
    }
}
