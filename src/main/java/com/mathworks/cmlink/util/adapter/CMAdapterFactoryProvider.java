package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;

/**
 * Chooses the adapter factory that handles a given file.
 */
public interface CMAdapterFactoryProvider {

    /**
     * Given a File, provide a CMAdapterFactory
     * @param cmFile File to base Adapter Factory on
     * @return InternalCMAdapterFactory for that file
     */
    InternalCMAdapterFactory provide(File cmFile);
}
