/*
 * Holds one shared RepositoryResources, built once from RepositoryLocationCreator's package, so
 * callers fetch formatted messages through a static getString.
 */
package com.mathworks.cmlink.creation.api.resources;

import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;

public class RepositoryCreationResources
{
    private static final RepositoryResources INSTANCE = new RepositoryResources(RepositoryLocationCreator.class);

    public static String getString(final String key, Object... args)
    {
        return INSTANCE.getString(key, args);
    }
}
