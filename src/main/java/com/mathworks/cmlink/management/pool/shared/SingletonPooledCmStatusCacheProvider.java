/*
 * Builds the process-wide pooled status-cache provider once, when the class is loaded, and hands
 * it out as the general provider interface. Adapter lookup is built in layers: the
 * preference-backed provider is wrapped in a mutable transformable provider, which is wrapped in
 * an MDL-to-SLX-aware provider. The pool receives the outermost of these.
 */
package com.mathworks.cmlink.management.pool.shared;

import com.mathworks.cmlink.management.pool.CmStatusCacheProvider;
import com.mathworks.cmlink.management.pool.PooledCmStatusCacheProvider;
import com.mathworks.cmlink.management.pool.adapter.PrefBackedAdapterFactoryProvider;
import com.mathworks.cmlink.util.adapter.transformer.MutableTransformableCMAdapterFactoryProvider;
import com.mathworks.cmlink.util.slx.MdlToSlxAwareCMAdapterFactoryProvider;

public class SingletonPooledCmStatusCacheProvider {

    private SingletonPooledCmStatusCacheProvider() {

    }

    /**
     * The static initializer calls createNewProvider, so the singleton is simply the first chain
     * that method builds.
     */
    private static final PooledCmStatusCacheProvider INSTANCE = createNewProvider();

    public static CmStatusCacheProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the singleton's display text to standard output and flushes it straight away.
     */
    public static void show() {
        System.out.print(INSTANCE.display());
        System.out.flush();
    }

    /**
     * Public and builds a fresh chain of new objects on each call, so callers get a provider
     * separate from the singleton.
     */
    public static PooledCmStatusCacheProvider createNewProvider() {
        final PrefBackedAdapterFactoryProvider provider = new PrefBackedAdapterFactoryProvider();
        final MutableTransformableCMAdapterFactoryProvider transformableCMAdapterFactoryProvider =
                new MutableTransformableCMAdapterFactoryProvider(provider);
        final MdlToSlxAwareCMAdapterFactoryProvider mdlToSlxAwareCMAdapterFactoryProvider =
                new MdlToSlxAwareCMAdapterFactoryProvider(transformableCMAdapterFactoryProvider);
        // Only the outermost wrapper is passed to the pool. The inner providers are reachable only
        // through it.
        return new PooledCmStatusCacheProvider(mdlToSlxAwareCMAdapterFactoryProvider);
    }
}
