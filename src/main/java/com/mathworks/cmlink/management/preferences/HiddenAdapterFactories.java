package com.mathworks.cmlink.management.preferences;

import com.mathworks.cmlink.util.CMAdapterFactoryDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

public class HiddenAdapterFactories extends HiddenFactoryPreferenceManager {

    public static final String KEY = "CmlinkHAF";

    public HiddenAdapterFactories() {
        super(KEY);
    }

    /**
     * Predicate indicating if {@link InternalCMAdapterFactory} is hidden from the list of available command modules
     * @param aFactory Factory to check for being hidden
     * @return <code>true</code> will hide aFactory from the available command plug-in options
     */
    public boolean isFactoryHidden(InternalCMAdapterFactory aFactory) {
        // Matches on the name of the factory's base class, so names stored through hide() must use
        // that same Class#getName() form, not the decorator's class name.
        return isFactoryHidden(stringify(CMAdapterFactoryDecorator.getBaseClass(aFactory)));
    }

}
