/*
 * Converts an R14a CMAdapterFactory into an InternalCMAdapterFactory; getFactoryClass exposes the
 * accepted factory type and getReleaseName labels it R2014a.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r14a;

import com.mathworks.cmlink.api.version.r14a.CMAdapterFactory;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.adapter.wrappers.CMAdapterFactoryWrapper;
import com.mathworks.cmlink.util.adapter.wrappers.InternalCMAdapterFactoryConverter;

public class R14aToInternalCMAdapterFactoryConverter implements InternalCMAdapterFactoryConverter<CMAdapterFactory> {
    @Override
    public Class<CMAdapterFactory> getFactoryClass() {
        return CMAdapterFactory.class;
    }

    @Override
    public InternalCMAdapterFactory convert(CMAdapterFactory factory) {
        // Uses the generic CMAdapterFactoryWrapper directly, with none of the interactor
        // registration R11bCMAdapterFactoryWrapper adds; only getName is overridden, giving for
        // example "X R2014a".
        return new CMAdapterFactoryWrapper(factory) {
            @Override
            public String getName() {
                return super.getName() + " " + getReleaseName();
            }
        };
    }

    @Override
    public String getReleaseName() {
        return "R2014a";
    }
}
