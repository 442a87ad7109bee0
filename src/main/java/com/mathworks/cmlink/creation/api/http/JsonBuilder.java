/*
 * Builds a flat JSON object from string, boolean and int fields, in the order they were first
 * added. Each value is stored already serialized, so create only joins quoted keys with raw
 * values.
 */
package com.mathworks.cmlink.creation.api.http;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonBuilder
{
    private final Map<String, String> fData;

    public JsonBuilder()
    {
        // LinkedHashMap keeps insertion order; adding an existing key replaces its value but keeps
        // its first position.
        fData = new LinkedHashMap<>();
    }

    public JsonBuilder add(String key, String value)
    {
        // Gson quotes and escapes the string, and a null string becomes the literal null.
        fData.put(key, new Gson().toJson(value));
        return this;
    }

    public JsonBuilder add(String key, boolean value)
    {
        fData.put(key, Boolean.toString(value));
        return this;
    }

    public JsonBuilder add(String key, int value)
    {
        fData.put(key, Integer.toString(value));
        return this;
    }

    public String create()
    {
        StringBuilder builder = new StringBuilder("{");
        Iterator<Map.Entry<String, String>> iterator = fData.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, String> next = iterator.next();
            builder.append(new Gson().toJson(next.getKey())).append(":").append(next.getValue());
            // Commas go only between entries, e.g. two fields give {"a":1,"b":true}; with no
            // fields the result is {}.
            if (iterator.hasNext())
            {
                builder.append(",");
            }
        }
        builder.append("}");

        return builder.toString();
    }
}
