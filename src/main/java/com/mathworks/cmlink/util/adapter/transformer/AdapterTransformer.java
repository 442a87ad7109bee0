/*
 * Hook that receives a newly created adapter with its interactor and returns the adapter to hand
 * out instead.
 */
package com.mathworks.cmlink.util.adapter.transformer;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

public interface AdapterTransformer {
    InternalCMAdapter transform(InternalCMAdapter adapter, ApplicationInteractor interactor);
}
