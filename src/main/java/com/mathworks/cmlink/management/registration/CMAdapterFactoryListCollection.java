/*
 * Merges several factory lists into one, asking each member list for its factories again on every
 * call, so changes inside those lists show up in later results.
 */
package com.mathworks.cmlink.management.registration;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class CMAdapterFactoryListCollection implements CMAdapterFactoryList {
    private final Collection<CMAdapterFactoryList> fFactoryLists;

    public CMAdapterFactoryListCollection(Collection<CMAdapterFactoryList> factoryLists) {
        // The given collection is copied, so later adds or removes on it do not change this
        // object's members.
        this.fFactoryLists = new ArrayList<CMAdapterFactoryList>(factoryLists);
    }

    @Override
    public Collection<InternalCMAdapterFactory> getFactories() {
        Collection<InternalCMAdapterFactory> factories = new ArrayList<InternalCMAdapterFactory>();
        for (CMAdapterFactoryList list : fFactoryLists) {
            factories.addAll(list.getFactories());
        }
        return Collections.unmodifiableCollection(factories);
    }
}
