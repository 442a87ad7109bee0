/*
 * Wraps every factory from a delegate list in a CMAdapterFactoryQueued and returns them sorted
 * with AdapterFactoryComparator, building new wrappers on each call.
 */
package com.mathworks.cmlink.management.registration;

import com.mathworks.cmlink.management.queue.CMAdapterFactoryQueued;
import com.mathworks.cmlink.util.adapter.AdapterFactoryComparator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QueuedCMAdapterFactoryList implements CMAdapterFactoryList{

    private final CMAdapterFactoryList fDelegateCMAdapterFactoryList;

    public QueuedCMAdapterFactoryList(CMAdapterFactoryList armAdapterFactoryList) {
        this.fDelegateCMAdapterFactoryList = armAdapterFactoryList;
    }

    @Override
    public Collection<InternalCMAdapterFactory> getFactories() {
        final Collection<InternalCMAdapterFactory> adapterFactories = fDelegateCMAdapterFactoryList.getFactories(); //retrieve the non queued list

        final List<InternalCMAdapterFactory> queued = new ArrayList<InternalCMAdapterFactory>();
        for (InternalCMAdapterFactory internalCMAdapterFactory : adapterFactories) {
            // Wrapping comes before sorting, so the comparator compares the queued wrappers and
            // not the delegate's factories.
            queued.add(new CMAdapterFactoryQueued(internalCMAdapterFactory));
        }

        Collections.sort(queued, new AdapterFactoryComparator());

        // The result is a new, modifiable ArrayList; an empty delegate result gives an empty list.
        return queued;
    }
}
