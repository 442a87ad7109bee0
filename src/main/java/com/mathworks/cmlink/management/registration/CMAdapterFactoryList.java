package com.mathworks.cmlink.management.registration;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.util.Collection;

/**
 * Provides a list of available SCM systems supported.
 */
public interface CMAdapterFactoryList {
    /**
     * Implementations differ on whether the returned collection can be modified.
     */
    Collection<InternalCMAdapterFactory> getFactories();

}
