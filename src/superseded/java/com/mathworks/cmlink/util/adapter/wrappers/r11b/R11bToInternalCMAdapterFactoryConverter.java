/*
 * Converts an R11b CMAdapterFactory into an InternalCMAdapterFactory through
 * R11bCMAdapterFactoryWrapper, and reports R2011b as its release name.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r11b;

import com.mathworks.cmlink.api.CMAdapterFactory;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.adapter.wrappers.InternalCMAdapterFactoryConverter;

public class R11bToInternalCMAdapterFactoryConverter implements InternalCMAdapterFactoryConverter<CMAdapterFactory> {
    @Override
    public Class<CMAdapterFactory> getFactoryClass() {
        return CMAdapterFactory.class;
    }

    @Override
    public InternalCMAdapterFactory convert(CMAdapterFactory factory) {
        return new R11bCMAdapterFactoryWrapper(factory) {
            @Override
            public String getName() {
                // Appends the release name to the wrapped factory's name; for a base name "X" the
                // result is "X R2011b".
                return super.getName() + " " + getReleaseName();
            }
        };
    }

    @Override
    public String getReleaseName() {
        return "R2011b";
    }
}
