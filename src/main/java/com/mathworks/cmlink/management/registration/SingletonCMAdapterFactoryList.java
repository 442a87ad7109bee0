/*
 * Holds the global, changeable set of factory lists, which starts with the OSGi list, and builds a
 * view over it in three steps: merge the lists, drop hidden factories, then wrap and sort.
 */
package com.mathworks.cmlink.management.registration;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class SingletonCMAdapterFactoryList {

    /**
     * A CopyOnWriteArrayList, so add and remove from other threads do not break the copy that
     * getInstance takes.
     */
    private static final Collection<CMAdapterFactoryList> CM_ADAPTER_FACTORY_LISTS = getCMAdapterFactoryLists();

    private SingletonCMAdapterFactoryList(){}

    public static CMAdapterFactoryList getInstance() {
        // A new chain is built on each call from a copy of the lists, so a list added or removed
        // later affects only later getInstance results.
        final CMAdapterFactoryList baseFactoryList = new CMAdapterFactoryListCollection(CM_ADAPTER_FACTORY_LISTS); //is unmodifiable collection
        final CMAdapterFactoryList broadToolsHiddenBase = new FactoryHidingFactoryList(baseFactoryList); //leave out hidden factories

        //wrap each factory in a queued factory
        final CMAdapterFactoryList queuedCMAdapterFactoryList = new QueuedCMAdapterFactoryList(broadToolsHiddenBase);
        return queuedCMAdapterFactoryList;
    }

    private static Collection<CMAdapterFactoryList> getCMAdapterFactoryLists() {
        final Collection<CMAdapterFactoryList> cmAdapterFactoryLists = new CopyOnWriteArrayList<CMAdapterFactoryList>();
        cmAdapterFactoryLists.add(OsgiCMAdapterFactoryList.getInstance());

        return cmAdapterFactoryLists;
    }

    /**
     * Adds a list to the global collection.
     */
    public static void add(CMAdapterFactoryList cmAdapterFactoryList) {
        CM_ADAPTER_FACTORY_LISTS.add(cmAdapterFactoryList);
    }

    /** Removes a list from the global collection. */
    public static void remove(CMAdapterFactoryList cmAdapterFactoryList) {
        CM_ADAPTER_FACTORY_LISTS.remove(cmAdapterFactoryList);
    }
}
