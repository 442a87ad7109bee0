/*
 * Supplies the adapter factories that an adapter finder searches.
 */
package com.mathworks.cmlink.util.adapter.finder;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.util.Collection;

public interface CMAdapterFactoryList
{
    public Collection<InternalCMAdapterFactory> getFactories();
}
