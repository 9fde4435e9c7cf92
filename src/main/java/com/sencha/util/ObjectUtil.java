package com.sencha.util;

import com.sencha.exceptions.BasicException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ObjectUtil
{
    /**
     * Marks a value, such as a caught exception, as deliberately unused.
     */
    public static void ignore (Object value)
    {
    }

    /**
     * Puts every entry of source into target, over what it held, and returns target.
     */
    public static <K, V> Map<K, V> apply (Map<K, V> target, Map<? extends K, ? extends V> source)
    {
        target.putAll (source);
        return target;
    }

    /**
     * Converts a string to a String, boolean or int parameter type.
     */
    public static Object convert (String value, Class<?> type)
    {
        if (type == boolean.class || type == Boolean.class)
        {
            return Boolean.parseBoolean (value);
        }
        if (type == int.class || type == Integer.class)
        {
            try
            {
                return Integer.parseInt (value);
            }
            catch (NumberFormatException ex)
            {
                throw new BasicException ("Expected a number, not \"{0}\"", value);
            }
        }
        return value;
    }

    /**
     * Calls the method, raising what it throws unwrapped.
     */
    public static Object invoke (Object target, Method method, Object... args)
    {
        try
        {
            return method.invoke (target, args);
        }
        catch (InvocationTargetException ex)
        {
            throw BasicException.raise (ex.getCause ());
        }
        catch (IllegalAccessException ex)
        {
            throw BasicException.raise (ex);
        }
    }
}
