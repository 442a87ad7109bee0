// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    // A new list holding the elements of every given collection, in order.
    @SafeVarargs
    public static <T> List<T> join(Collection<? extends T>... collections) {
        List<T> joined = new ArrayList<T>();
        for (Collection<? extends T> collection : collections) {
            joined.addAll(collection);
        }
        return joined;
    }
}
