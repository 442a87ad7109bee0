/*
 * Wraps a release-specific adapter factory in the internal factory type. getFactoryClass reports
 * which factory type this converter accepts, and convert wraps a factory of that type in an
 * anonymous CMAdapterFactoryWrapper whose name gains this converter's release name as a suffix.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r16b;

import com.mathworks.cmlink.api.version.r16b.CMAdapterFactory;
import com.mathworks.cmlink.util.adapter.wrappers.CMAdapterFactoryWrapper;
import com.mathworks.cmlink.util.adapter.wrappers.InternalCMAdapterFactoryConverter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

public class R16bToInternalCMAdapterFactoryConverter implements InternalCMAdapterFactoryConverter<CMAdapterFactory>
{
    @Override
    public Class<CMAdapterFactory> getFactoryClass()
    {
        return CMAdapterFactory.class;
    }

    @Override
    public InternalCMAdapterFactory convert(CMAdapterFactory factory)
    {
        return new CMAdapterFactoryWrapper(factory)
        {
            @Override
            public String getName()
            {
                // Takes the release name from the enclosing converter, so a factory named "Foo"
                // reports its name as "Foo R2016b".
                return super.getName() + " " + R16bToInternalCMAdapterFactoryConverter.this.getReleaseName();
            }
        };
    }

    @Override
    public String getReleaseName()
    {
        return "R2016b";
    }
}
