package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapterFactory;

/**
 * Converts a factory of the given class into an internal adapter factory.
 */
public interface InternalCMAdapterFactoryConverter<T> {

    Class<T> getFactoryClass();

    /**
     * Wraps a delegate of the class returned by getFactoryClass as an internal factory.
     */
    InternalCMAdapterFactory convert(final T aDelegate);

    String getReleaseName();
}
