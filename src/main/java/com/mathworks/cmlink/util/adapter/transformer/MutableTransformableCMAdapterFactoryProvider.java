/*
 * Supplies one process-wide adapter transformer to every instance through a volatile static field.
 * A transformer set from any thread therefore applies to all providers on their next adapter
 * creation. Class loading installs a pass-through transformer, and reset restores it.
 */
package com.mathworks.cmlink.util.adapter.transformer;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.util.adapter.CMAdapterFactoryProvider;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

public class MutableTransformableCMAdapterFactoryProvider extends TransformableCMAdapterFactoryProvider {

    private static class NullAdapterTransformer implements AdapterTransformer {
        public InternalCMAdapter transform(InternalCMAdapter adapter, ApplicationInteractor interactor) {
            return adapter;
        }
    }

    private static volatile AdapterTransformer sAdapterTransformer;

    static {
        resetAdapterTransformer();
    }

    public static void setAdapterTransformer(AdapterTransformer adapterTransformer) {
        sAdapterTransformer = adapterTransformer;
    }

    public static void resetAdapterTransformer() {
        setAdapterTransformer(new NullAdapterTransformer());
    }

    public MutableTransformableCMAdapterFactoryProvider(final CMAdapterFactoryProvider decorated) {
        super(decorated);
    }

    @Override
    public AdapterTransformer getAdapterTransformer() {
        // Read at each call rather than cached, so later set or reset calls affect adapters
        // created afterwards.
        return sAdapterTransformer;
    }
}
