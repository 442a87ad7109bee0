/*
 * Turns base-API CMAdapterFactory instances into R11bCMAdapterFactoryWrapper objects whose names
 * carry this converter's release label; getFactoryClass tells which factory type it handles.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r11b;

import com.mathworks.cmlink.api.CMAdapterFactory;
import com.mathworks.cmlink.util.adapter.wrappers.InternalCMAdapterFactoryConverter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

public class R11bToInternalCMAdapterFactoryConverter implements InternalCMAdapterFactoryConverter<CMAdapterFactory>
{
    public Class<CMAdapterFactory> getFactoryClass()
    {
        return CMAdapterFactory.class;
    }

    public InternalCMAdapterFactory convert(CMAdapterFactory factory)
    {
        return new R11bCMAdapterFactoryWrapper(factory)
        {
            @Override
            public String getName()
            {
                // Adds the release name after a space, for example a base name of "Adapter"
                // becomes "Adapter R2011b".
                return super.getName() + " " + R11bToInternalCMAdapterFactoryConverter.this.getReleaseName();
            }
        };
    }

    public String getReleaseName()
    {
        return "R2011b";
    }
}
