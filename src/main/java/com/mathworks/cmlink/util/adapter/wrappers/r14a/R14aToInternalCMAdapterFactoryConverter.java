/*
 * Turns an r14a-style CMAdapterFactory into an InternalCMAdapterFactory by wrapping it in an
 * anonymous CMAdapterFactoryWrapper subclass, and reports the r14a factory class it handles.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r14a;

import com.mathworks.cmlink.api.version.r14a.CMAdapterFactory;
import com.mathworks.cmlink.util.adapter.wrappers.CMAdapterFactoryWrapper;
import com.mathworks.cmlink.util.adapter.wrappers.InternalCMAdapterFactoryConverter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

public class R14aToInternalCMAdapterFactoryConverter implements InternalCMAdapterFactoryConverter<CMAdapterFactory> {
    
    public Class<CMAdapterFactory> getFactoryClass() {
        return CMAdapterFactory.class;
    }
    
    public InternalCMAdapterFactory convert(CMAdapterFactory cmFactory) {
        return new CMAdapterFactoryWrapper(cmFactory) {
            @Override
            public String getName() {
                // The left operand is a String, so the char ' ' is appended as a space rather than
                // as a number. For a wrapped factory named "Foo" the name becomes "Foo R2014a",
                // and a subclass that overrides getReleaseName changes the suffix.
                return super.getName() + ' ' + R14aToInternalCMAdapterFactoryConverter.this.getReleaseName();
            }
        };
    }

    public String getReleaseName() {
        return "R2014a";
    }
}
