/*
 * Orders adapter factories so that those whose underlying class name appears in
 * LOW_PRIORITY_ADAPTERS come after all others. Within each of the two groups, factories are sorted
 * by getName. The class name comes from CMAdapterFactoryDecorator.getBaseClass, so decorated or
 * wrapped factories are ranked by the factory they stand for.
 */
package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.util.CMAdapterFactoryDecorator;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapterFactory;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;

public class AdapterFactoryComparator implements Comparator<InternalCMAdapterFactory> {

    /**
     * Fully qualified class names of the adapter factories that are sorted
     * after all other adapter factories.
     */
    private static final Collection<String> LOW_PRIORITY_ADAPTERS = constructLowPriorityAdapters();

    public AdapterFactoryComparator() {
    }

    public int compare(InternalCMAdapterFactory cmAdapterFactory1, InternalCMAdapterFactory cmAdapterFactory2) {
        boolean firstLow = isLowPriority(cmAdapterFactory1);
        boolean secondLow = isLowPriority(cmAdapterFactory2);

        // Example: a low-priority factory compared with a normal one gives 1, so it sorts later,
        // and the reverse order gives -1. Two factories of the same kind fall through to the name
        // comparison.
        if (firstLow) {
            if (!secondLow) {
                return 1;
            }
        } else {
            if (secondLow) {
                return -1;
            }
        }
        return nameCompare(cmAdapterFactory1, cmAdapterFactory2);
    }

    private static Collection<String> constructLowPriorityAdapters() {
        Collection<String> collection = new HashSet<String>();
        // Only one class name is listed, so a factory of any other class counts as normal
        // priority.
        collection.add("com.mathworks.cmlink.implementations.svnintegration.SVNAdapterFactory");
        return collection;
    }

    private static int nameCompare(InternalCMAdapterFactory cmAdapterFactory1, InternalCMAdapterFactory cmAdapterFactory2) {
        // String.compareTo is case-sensitive, and a null name on either side throws
        // NullPointerException.
        return cmAdapterFactory1.getName().compareTo(cmAdapterFactory2.getName());
    }

    private static boolean isLowPriority(InternalCMAdapterFactory cmAdapterFactory) {
        Class<?> cls = CMAdapterFactoryDecorator.getBaseClass(cmAdapterFactory);
        String className = cls.getName();
        return LOW_PRIORITY_ADAPTERS.contains(className);
    }
}
