/*
 * Wraps another factory provider and supplies a transformer that puts each adapter handed to it
 * inside an MdlToSlxAwareCMAdapter. The transformer ignores the ApplicationInteractor, and each
 * call to getAdapterTransformer makes a new transformer.
 */
package com.mathworks.cmlink.util.slx;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.util.adapter.CMAdapterFactoryProvider;
import com.mathworks.cmlink.util.adapter.transformer.AdapterTransformer;
import com.mathworks.cmlink.util.adapter.transformer.TransformableCMAdapterFactoryProvider;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

public class MdlToSlxAwareCMAdapterFactoryProvider extends TransformableCMAdapterFactoryProvider {
    public MdlToSlxAwareCMAdapterFactoryProvider(CMAdapterFactoryProvider delegate) {
        super(delegate);
    }

    @Override
    public AdapterTransformer getAdapterTransformer() {
        return new AdapterTransformer() {
            @Override
            public InternalCMAdapter transform(InternalCMAdapter delegate, ApplicationInteractor interactor) {
                return new MdlToSlxAwareCMAdapter(delegate);
            }
        };
    }
}
