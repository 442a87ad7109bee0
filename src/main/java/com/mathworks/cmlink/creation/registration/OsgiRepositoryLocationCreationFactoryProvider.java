/*
 * Keeps one shared list of creator factories, read from the implementors cache when the singleton
 * is built. Callers get copies of that list, either all of it or only the factories that support a
 * given tool and are not hidden.
 */
package com.mathworks.cmlink.creation.registration;

import com.mathworks.cmlink.creation.api.RepositoryLocationCreatorFactory;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;

public class OsgiRepositoryLocationCreationFactoryProvider
{
    private static final OsgiRepositoryLocationCreationFactoryProvider INSTANCE = new OsgiRepositoryLocationCreationFactoryProvider();
    /**
     * Filled only in the constructor; the methods here hand out copies and never change it.
     */
    private final ArrayList<RepositoryLocationCreatorFactory> fFactories;

    private OsgiRepositoryLocationCreationFactoryProvider()
    {
        fFactories = new ArrayList<RepositoryLocationCreatorFactory>(
                ImplementorsCacheFactory.getInstance().getImplementors(RepositoryLocationCreatorFactory.class));
    }

    public static OsgiRepositoryLocationCreationFactoryProvider getInstance()
    {
        return INSTANCE;
    }

    public Collection<RepositoryLocationCreatorFactory> listProviders()
    {
        // A fresh copy, so callers can change the result without touching the shared list.
        return new ArrayList<RepositoryLocationCreatorFactory>(fFactories);
    }

    public Collection<RepositoryLocationCreatorFactory> listProviders(final String toolName)
    {
        final HiddenRepositoryCreatorFactories hiddenFactories = new HiddenRepositoryCreatorFactories();
        // Filters the singleton's list; with a private constructor that is the same object as this
        // one.
        return ListTransformer.transform(getInstance().listProviders(),
                new SafeListFilter<RepositoryLocationCreatorFactory>()
                {
                    @Override
                    public boolean accept(RepositoryLocationCreatorFactory check)
                    {
                        // A factory stays only if it supports the tool and its class is not
                        // hidden; a supporting but hidden factory is dropped.
                        return check.supports(toolName) && !hiddenFactories.isFactoryHidden(check);
                    }
                });
    }
}
