/*
 * Gathers adapter factories from the ImplementorsCache: those that implement
 * InternalCMAdapterFactory directly, plus factories of three older adapter types, each converted
 * into an InternalCMAdapterFactory. The lookup runs once, when the single INSTANCE is built.
 * getFactories hands out a copy each time, so callers cannot change the stored set and later
 * registrations are not picked up.
 */
package com.mathworks.cmlink.management.registration;

import com.mathworks.cmlink.util.adapter.wrappers.InternalCMAdapterFactoryConverter;
import com.mathworks.cmlink.util.adapter.wrappers.r11b.R11bToInternalCMAdapterFactoryConverter;
import com.mathworks.cmlink.util.adapter.wrappers.r14a.R14aToInternalCMAdapterFactoryConverter;
import com.mathworks.cmlink.util.adapter.wrappers.r16b.R16bToInternalCMAdapterFactoryConverter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Read-only list of adapter factories registered with the OSGi service registry
 */
public class OsgiCMAdapterFactoryList implements CMAdapterFactoryList {

    /**
     * Created eagerly, so the lookup runs during class initialization.
     */
    private static final OsgiCMAdapterFactoryList INSTANCE = new OsgiCMAdapterFactoryList();
    private final Collection<InternalCMAdapterFactory> fAdapters;

    private OsgiCMAdapterFactoryList() {
        // This order sets the order of the converted factories in the result, which all come after
        // the native ones.
        final List<InternalCMAdapterFactoryConverter<?>> converters = Arrays.<InternalCMAdapterFactoryConverter<?>>asList(
                new R16bToInternalCMAdapterFactoryConverter(),
                new R14aToInternalCMAdapterFactoryConverter(),
                new R11bToInternalCMAdapterFactoryConverter());
        fAdapters = OsgiCMAdapterFactoryList.lookUpFactories(converters);
    }


    private static Collection<InternalCMAdapterFactory> lookUpFactories(Collection<InternalCMAdapterFactoryConverter<?>> converters) {
        final ImplementorsCache cache = ImplementorsCacheFactory.getInstance();

        final Collection<InternalCMAdapterFactory> combinedFactories = new ArrayList<InternalCMAdapterFactory>();
        combinedFactories.addAll(cache.getImplementors(InternalCMAdapterFactory.class));

        //add all older versions
        for (InternalCMAdapterFactoryConverter<?> converter : converters) {
            combinedFactories.addAll(OsgiCMAdapterFactoryList.getRegisteredAdaptersOfType(converter));
        }


        return combinedFactories;
    }

    /**
     * The type parameter T ties the class used to query the cache to the type that convert
     * accepts, so each adapter found goes to the converter that declared its class.
     */
    private static <T> Collection<InternalCMAdapterFactory> getRegisteredAdaptersOfType(InternalCMAdapterFactoryConverter<T> converter) {
        final ImplementorsCache cache = ImplementorsCacheFactory.getInstance();
        final Collection<InternalCMAdapterFactory> convertedAdapters = new ArrayList<InternalCMAdapterFactory>();
        // A converter with no registered implementors adds nothing, and each adapter found yields
        // exactly one converted factory.
        for (final T adapter : cache.getImplementors(converter.getFactoryClass())) {
            convertedAdapters.add(converter.convert(adapter));
        }
        return convertedAdapters;
    }


    @Override
    public Collection<InternalCMAdapterFactory> getFactories() {
        return new ArrayList<InternalCMAdapterFactory>(fAdapters);
    }

    public static OsgiCMAdapterFactoryList getInstance() {
        return INSTANCE;
    }
}
