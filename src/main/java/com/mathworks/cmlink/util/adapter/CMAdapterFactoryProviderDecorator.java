package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;

/**
 * A simple way to use the Decorator pattern on CMAdapterFactoryProviders
 */
public class CMAdapterFactoryProviderDecorator implements CMAdapterFactoryProvider {

    private final CMAdapterFactoryProvider fDelegate;

    /**
     * Initialize a new decorator around the provided delegate
     * @param delegate Provider to use as delegate
     */
    public CMAdapterFactoryProviderDecorator(CMAdapterFactoryProvider delegate) {
        fDelegate = delegate;
    }

    /**
     * Given a File, provide a CMAdapterFactory
     *
     * @param cmFile File to base Adapter Factory on
     * @return InternalCMAdapterFactory for that file
     */
    public InternalCMAdapterFactory provide(File cmFile) {
        return fDelegate.provide(cmFile);
    }
}
