// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Transforms every element of a collection; null results are dropped.
package com.mathworks.toolbox.shared.computils.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ListTransformer {
    private ListTransformer() {
    }

    public static <S, T, E extends Exception> List<T> transform(Collection<? extends S> sources,
                                                                Transformer<? super S, ? extends T, E> transformer) throws E {
        List<T> results = new ArrayList<T>();
        for (S source : sources) {
            T result = transformer.transform(source);
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }

    public static <S, T, E extends Exception> List<T> transform(Transformer<? super S, ? extends T, E> transformer,
                                                                Collection<? extends S> sources) throws E {
        return transform(sources, transformer);
    }

    public static <S, T, E extends Exception> Map<S, T> generateMap(Collection<? extends S> keys,
                                                                    Transformer<? super S, ? extends T, E> transformer) throws E {
        Map<S, T> results = new HashMap<S, T>();
        for (S key : keys) {
            T value = transformer.transform(key);
            if (value != null) {
                results.put(key, value);
            }
        }
        return results;
    }
}
