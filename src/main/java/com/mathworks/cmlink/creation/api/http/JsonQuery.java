/*
 * Parses a JSON string once, then reads single values by following a path of object keys. Arrays
 * met along the path are stepped through by taking their first element. A missing key or a
 * non-object at any step raises a RepositoryCreationException naming the path walked so far and
 * the full JSON.
 */
package com.mathworks.cmlink.creation.api.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.creation.api.exception.RepositoryCreationException;

public class JsonQuery
{
    private final JsonElement fRootElement;
    private final String fJson;

    public JsonQuery(String json) throws ConfigurationManagementException
    {
        try
        {
            fRootElement = new JsonParser().parse(json);
            fJson = json;
        }
        catch (JsonSyntaxException e)
        {
            // Malformed JSON is rewrapped as ConfigurationManagementException, so callers handle
            // one exception type.
            throw new ConfigurationManagementException(e);
        }
    }
    
    public String getValue(String... elements) throws ConfigurationManagementException
    {
        try
        {
            JsonElement current = fRootElement;
            String processed = "";
            for (String element : elements)
            {
                // Records the path walked so far for error messages, e.g. "owner: login: " when
                // the failure is at login.
                processed += element + ": ";
                // Nested arrays are unwrapped until a non-array is reached, e.g. [[{...}]] yields
                // the inner object.
                while (current.isJsonArray())
                {
                    current = current.getAsJsonArray().get(0); // Descend into the first element of arrays
                }

                if(current.isJsonObject())
                {
                    current = current.getAsJsonObject().get(element);
                }
                else
                {
                    throwLocationNotFoundException(processed);
                }

                // Covers a key that is absent from the object.
                if (current == null)
                {
                    throwLocationNotFoundException(processed);
                }
            }

            // With no path elements, the root element itself is converted to a string.
            return current.getAsString();
        }
        catch (IllegalStateException ex)
        {
            // IllegalStateException from Gson accessors is turned into
            // ConfigurationManagementException.
            throw new ConfigurationManagementException(ex);
        }
    }

    private void throwLocationNotFoundException(String processed) throws ConfigurationManagementException
    {
        // The message gets the walked path and the whole JSON text to help locate the missing
        // element.
        throw new RepositoryCreationException("exception.json.parseError.elementNotFound", processed, fJson);
    }
}
