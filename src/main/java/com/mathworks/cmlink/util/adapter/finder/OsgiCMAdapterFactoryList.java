/*
 * Builds the full set of adapter factories found through the classpath OSGi manager, once, when an
 * instance is constructed, and hands out copies of that set. Factories that implement the internal
 * factory interface directly are gathered first. Then each converter in turn looks up implementors
 * of its own factory class and converts each one to the internal interface, so the result holds
 * both kinds. The shared instance is created when the class is initialised, so the lookup runs
 * then; any separately constructed instance repeats the lookup.
 */
package com.mathworks.cmlink.util.adapter.finder;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.adapter.wrappers.InternalCMAdapterFactoryConverter;
import com.mathworks.cmlink.util.adapter.wrappers.r11b.R11bToInternalCMAdapterFactoryConverter;
import com.mathworks.cmlink.util.adapter.wrappers.r14a.R14aToInternalCMAdapterFactoryConverter;
import com.mathworks.util.osgi.ClasspathOSGiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class OsgiCMAdapterFactoryList implements CMAdapterFactoryList
{

    private final Collection<InternalCMAdapterFactory> fAdapters;
    private static final OsgiCMAdapterFactoryList INSTANCE =
        new OsgiCMAdapterFactoryList();

    /**
     * Only factories of the internal interface or of a class named by one of these converters are
     * found, so a further factory type needs its converter added here.
     */
    public OsgiCMAdapterFactoryList()
    {
        // Create a list of all our converters. We have to know ahead of time all the
        // previous versions we're worried about bridging from here. 
        List<InternalCMAdapterFactoryConverter<?>> factoryConverters =
            Arrays.asList(new InternalCMAdapterFactoryConverter<?>[] {
                new R14aToInternalCMAdapterFactoryConverter(),
                new R11bToInternalCMAdapterFactoryConverter()
            });
        
        fAdapters =
            lookUpFactories(factoryConverters);
    }

    private static Collection<InternalCMAdapterFactory> lookUpFactories(
            Collection<InternalCMAdapterFactoryConverter<?>> factoryConverters)
    {
        ClasspathOSGiManager osgiManager = ClasspathOSGiManager.getInstance();
        Collection<InternalCMAdapterFactory> adapters = new ArrayList<InternalCMAdapterFactory>();

        adapters.addAll(osgiManager.getImplementors(InternalCMAdapterFactory.class));

        // Converted factories are appended after the directly registered ones, in converter list
        // order, so R14a results precede R11b results.
        for (InternalCMAdapterFactoryConverter<?> factoryConverter : factoryConverters)
        {
            adapters.addAll(getRegisteredAdaptersOfType(factoryConverter));
        }

        return adapters;
    }
    
    private static Collection<InternalCMAdapterFactory> getRegisteredAdaptersOfType(InternalCMAdapterFactoryConverter converter)
    {
        ClasspathOSGiManager osgiManager = ClasspathOSGiManager.getInstance();
        Collection<InternalCMAdapterFactory> adapters = new ArrayList<InternalCMAdapterFactory>();

        // Each implementor of the converter's factory class is passed to that same converter,
        // which keeps the object type matching what convert expects.
        for (Object newAdapterApi : osgiManager.getImplementors(converter.getFactoryClass()))
        {
            adapters.add(converter.convert(newAdapterApi));
        }

        return adapters;
    }
    
    
    public Collection<InternalCMAdapterFactory> getFactories()
    {
        // Returns a fresh list each time, so a caller can add, remove or sort its copy without
        // changing the stored factories.
        return new ArrayList<InternalCMAdapterFactory>(fAdapters);
    }
    
    public static OsgiCMAdapterFactoryList getInstance()
    {
        return INSTANCE;
    }

}
