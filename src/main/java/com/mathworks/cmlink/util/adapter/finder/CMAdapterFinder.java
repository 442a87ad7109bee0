package com.mathworks.cmlink.util.adapter.finder;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.CMAdapterFactoryDecorator;
import com.mathworks.cmlink.util.adapter.AdapterFactoryComparator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.preferences.HiddenAdapterFactories;
import com.mathworks.cmlink.util.queue.CMAdapterFactoryQueued;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Picks adapter factories for a sandbox directory. The factory order is fixed at construction. The
 * hidden-factory filter runs on every lookup, so changes to the hidden set apply without building
 * a new finder.
 */
public class CMAdapterFinder
{
    private final Collection<InternalCMAdapterFactory> fCMAdapterFactories;

    public CMAdapterFinder(CMAdapterFactoryList factoryList)
    {
        Collection<? extends InternalCMAdapterFactory> factories =
            factoryList.getFactories();
        
        List<InternalCMAdapterFactory> queuedFactories =
            new ArrayList<InternalCMAdapterFactory>();
        
        for (InternalCMAdapterFactory factory : factories)
        {
            // Every stored factory is a CMAdapterFactoryQueued wrapper, not the listed object.
            // Code that compares classes has to unwrap it first.
            queuedFactories.add(new CMAdapterFactoryQueued(factory));
        }
        
        // This order decides which factory wins when several claim the same directory.
        Collections.sort(queuedFactories, new AdapterFactoryComparator());
        fCMAdapterFactories = queuedFactories;
    }
    
    /** 
     * Selects the first {@link InternalCMAdapter} that can deal with this directory.
     * 
     * @param sandboxDir the directory
     * @param interactor ApplicationInteractor to be embedded in the adapter.
     * @param preferredAdapter Fully qualified class name of the preferred adapter type, or null.
     * Used as a hint to resolve sandboxes that match multiple adapters; the specified adapter 
     * (or more accurately one whose base class has the same fully-qualified name), will be 
     * picked first as the one to use for this sandbox. 
     * @return an adapter if found or null if not
     * @throws ConfigurationManagementException if an error occurs accessing the repository
     */
    public InternalCMAdapter findAdapterForDirectory(File sandboxDir, 
            ApplicationInteractor interactor, String preferredAdapter) throws ConfigurationManagementException
    {
        // First we'll look through all our actually matching adapter for the one 
        // with the same base class as preferredAdapter. Fail quietly if not found.
        InternalCMAdapterFactory resolved = findFactoryForDirectory(preferredAdapter, sandboxDir);
        
        // Null when no matching factory has that base class name. This also covers a null
        // preferredAdapter and a null or missing directory.
        if (resolved != null)
        {
            InternalCMAdapter resolvedAdapter = resolved.getAdapterForThisSandboxDir(sandboxDir, interactor);
            
            // If the preferred factory matches but yields no adapter, the ordered search below
            // runs and may ask that same factory again.
            if (resolvedAdapter != null)
            {
                return resolvedAdapter;
            }
        }
        
        return findAdapterForDirectory(sandboxDir, interactor);
    }
        
    /** 
     * Selects the first {@link InternalCMAdapter} that can deal with this directory.
     * 
     * @param sandboxDir the directory
     * @param interactor ApplicationInteractor to be embedded in the adapter.
     * @return an adapter if found or null if not
     * @throws ConfigurationManagementException if an error occurs accessing the repository
     */
    public InternalCMAdapter findAdapterForDirectory(File sandboxDir,
            ApplicationInteractor interactor) throws ConfigurationManagementException
    {
        InternalCMAdapter adapter = null;

        // For a null or nonexistent directory, null is returned without asking any factory.
        if (sandboxDir == null || !sandboxDir.exists())
        {
            return adapter;
        }

        for (InternalCMAdapterFactory otherAdapterFactory : getAdapterFactories())
        {
            if (otherAdapterFactory.isDirSandboxForThisAdapter(sandboxDir))
            {
                adapter = otherAdapterFactory.getAdapterForThisSandboxDir(sandboxDir, interactor);

                // A factory that claims the directory but returns no adapter does not end the
                // search. The next matching factory is tried.
                if (adapter != null)
                {
                    return adapter;
                }
                // else try another adapter
            }
        }

        return adapter;
    }

    public InternalCMAdapterFactory findFactoryForDirectory(String baseClass, File sandboxDir)
    {
        for (InternalCMAdapterFactory factory : findAllFactoriesForDirectory(sandboxDir))
        {
            // Unwraps the queued decorator, so the comparison uses the adapter's own class name. A
            // null baseClass never matches.
            if (CMAdapterFactoryDecorator.getBaseClass(factory).getName().equals(baseClass))
            {
                return factory;
            }
        }
        
        return null;
    }

    /**
     * Returns the non-hidden factories that claim the directory, in sort order. The result is
     * empty, never null, for a null or missing directory.
     */
    public Collection<InternalCMAdapterFactory> findAllFactoriesForDirectory(File sandboxDir)
    {
        Collection<InternalCMAdapterFactory> matchingFactories = new ArrayList<InternalCMAdapterFactory>();
        
        if (sandboxDir == null || !sandboxDir.exists())
        {
            return matchingFactories;
        }

        for (InternalCMAdapterFactory otherAdapterFactory : getAdapterFactories())
        {
            if (otherAdapterFactory.isDirSandboxForThisAdapter(sandboxDir))
            {
                matchingFactories.add(otherAdapterFactory);
            }
        }
        
        return matchingFactories;
    }
    
    /**
     * Shared finder, created on first use. whichUsesOsgi is synchronized so that concurrent first
     * calls build only one.
     */
    private static CMAdapterFinder sOsgiFinder = null;

    /**
     * @return an {@link CMAdapterFinder} instance which finds {@link InternalCMAdapter}s via
     * OSGi implementations of its list of {@link InternalCMAdapterFactory} classes.
     */
    public static synchronized CMAdapterFinder whichUsesOsgi()
    {
        if (sOsgiFinder == null)
        {
            sOsgiFinder = new CMAdapterFinder(OsgiCMAdapterFactoryList.getInstance());
        }

        return sOsgiFinder;
    }

    public Collection<InternalCMAdapterFactory> getAdapterFactories()
    {
        // Builds a new list on every call, so changing the result does not affect this finder.
        return filterOutHidden(fCMAdapterFactories);
    }

    /**
     * Remove all those factories that the user has specified to be hidden.
     * @param cmAdapterFactories the factories to filter
     * @return cmAdapterFactories minus the ones to be hidden.
     */
    private static Collection<InternalCMAdapterFactory> filterOutHidden(Collection<InternalCMAdapterFactory> cmAdapterFactories)
    {
        // A new HiddenAdapterFactories is created per call, so this finder keeps no snapshot of
        // the hidden set.
        HiddenAdapterFactories hiddenAdapterFactories = new HiddenAdapterFactories();
        Collection<InternalCMAdapterFactory> result = new ArrayList<InternalCMAdapterFactory>();
        
        for (InternalCMAdapterFactory cmAdapterFactory : cmAdapterFactories)
        {
            if (!hiddenAdapterFactories.isFactoryHidden(cmAdapterFactory))
            {
                result.add(cmAdapterFactory);
            }

        }

        return result;
    }
}
