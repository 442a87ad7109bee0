/*
 * Decorates a factory provider so that adapters from its factories pass through a transformer that
 * subclasses supply. The provider lookup is delegated first, and any factory found is wrapped.
 * After the decorated factory builds an adapter for a sandbox, the transformer's result is
 * returned in its place.
 */
package com.mathworks.cmlink.util.adapter.transformer;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.adapter.CMAdapterFactoryProvider;
import com.mathworks.cmlink.util.adapter.CMAdapterFactoryProviderDecorator;
import com.mathworks.cmlink.util.adapter.InternalCMAdapterFactoryDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;

public abstract class TransformableCMAdapterFactoryProvider extends CMAdapterFactoryProviderDecorator {

    public TransformableCMAdapterFactoryProvider(CMAdapterFactoryProvider decorated) {
        super(decorated);
    }

    @Override
    public InternalCMAdapterFactory provide(File file) {
        final InternalCMAdapterFactory factory = super.provide(file);
        // A null factory from the decorated provider stays null rather than being wrapped.
        return factory == null ? null : new InternalCMAdapterFactoryDecorator(factory) {
            @Override
            public InternalCMAdapter getAdapterForThisSandboxDir(File sandbox, ApplicationInteractor interactor) throws ConfigurationManagementException {
                // The transformer is fetched once per adapter, and it is never reached if the
                // decorated factory throws.
                return getAdapterTransformer().transform(super.getAdapterForThisSandboxDir(sandbox, interactor), interactor);
            }
        };
    }

    public abstract AdapterTransformer getAdapterTransformer();
}
