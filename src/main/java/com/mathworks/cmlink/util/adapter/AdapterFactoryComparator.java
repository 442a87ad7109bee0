/*
 * Orders adapter factories so that those whose base class name, found through
 * CMAdapterFactoryDecorator.getBaseClass, is in the low-priority set come after all others; within
 * each group they sort by getName.
 */
package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.util.CMAdapterFactoryDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;

public class AdapterFactoryComparator implements Comparator<InternalCMAdapterFactory> {

    private static final Collection<String> LOW_PRIORITY_ADAPTERS = constructLowPriorityAdapters();

    private static Collection<String> constructLowPriorityAdapters() {
        final Collection<String> lowPriorityAdapters = new HashSet<String>();
        return lowPriorityAdapters;
    }

    /**
     * If left is low priority and right is not, the result is 1, and the reverse gives -1; two
     * factories in the same group fall through to the name comparison, so names "A" and "B" give a
     * negative value.
     */
    public int compare(final InternalCMAdapterFactory left, final InternalCMAdapterFactory right) {
        if (isLowPriority(left)) {
            if (!isLowPriority(right)) {
                return 1;
            }
        } else {
            if (isLowPriority(right)) {
                return -1;
            }
        }
        return nameCompare(left, right);
    }

    private static int nameCompare(final InternalCMAdapterFactory cmAdapterFactory,
                                   final InternalCMAdapterFactory otherCMAdapterFactory) {
        return cmAdapterFactory.getName().compareTo(otherCMAdapterFactory.getName());
    }

    private static boolean isLowPriority(final InternalCMAdapterFactory cmAdapterFactory) {
        return LOW_PRIORITY_ADAPTERS.contains(
                CMAdapterFactoryDecorator.getBaseClass(cmAdapterFactory).getName());
    }
}
