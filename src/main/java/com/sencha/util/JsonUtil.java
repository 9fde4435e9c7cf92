/*
 * Converts between JSON text and Java objects through one shared Gson instance, where the class
 * argument picks what fromJson builds.
 */
package com.sencha.util;

import com.google.gson.Gson;

public class JsonUtil
{
    private static final Gson _gson = new Gson ();

    public static <T> T fromJson (String json, Class<T> type)
    {
        return _gson.fromJson (json, type);
    }

    public static String toJson (Object value)
    {
        return _gson.toJson (value);
    }
}
