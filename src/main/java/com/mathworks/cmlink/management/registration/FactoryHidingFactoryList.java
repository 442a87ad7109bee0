/*
 * Removes the factories that HiddenAdapterFactories reports as hidden from a delegate list's
 * result, and passes the rest through in their original order.
 */
package com.mathworks.cmlink.management.registration;

import com.mathworks.cmlink.management.preferences.HiddenAdapterFactories;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.util.ArrayList;
import java.util.Collection;

public class FactoryHidingFactoryList implements CMAdapterFactoryList {

    private final CMAdapterFactoryList fDelegateFactoryList;

    public FactoryHidingFactoryList(CMAdapterFactoryList factoryList) {
        this.fDelegateFactoryList = factoryList;
    }

    private static Collection<InternalCMAdapterFactory> filterOutHidden(Collection<InternalCMAdapterFactory> targetCollection) {
        // A new HiddenAdapterFactories is built on each getFactories call, so nothing about hidden
        // factories is cached between calls.
        HiddenAdapterFactories hiddenAdapterFactories = new HiddenAdapterFactories();
        Collection<InternalCMAdapterFactory> visibleFactories = new ArrayList<InternalCMAdapterFactory>();

        for (InternalCMAdapterFactory factory : targetCollection) {
            if (!hiddenAdapterFactories.isFactoryHidden(factory)) {
                visibleFactories.add(factory);
            }
        }
        // Always a new, modifiable list; an empty input gives an empty list.
        return visibleFactories;
    }


    @Override
    public Collection<InternalCMAdapterFactory> getFactories() {
        return filterOutHidden(fDelegateFactoryList.getFactories());
    }
}
