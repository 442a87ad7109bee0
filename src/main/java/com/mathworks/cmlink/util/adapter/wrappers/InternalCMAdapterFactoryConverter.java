/*
 * Describes how factories of one API type T are matched by class, converted into an
 * InternalCMAdapterFactory and labelled with a release name.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

public interface InternalCMAdapterFactoryConverter<T>
{
    Class<T> getFactoryClass();
    InternalCMAdapterFactory convert(T factory);
    String getReleaseName();
}
