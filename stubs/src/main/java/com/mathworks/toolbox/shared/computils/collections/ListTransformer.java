// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Transforms every element of a collection; null results are dropped.
package com.mathworks.toolbox.shared.computils.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections15.Factory;

public final class ListTransformer {
    private ListTransformer() {
    }

    public static <S, T, E extends Exception> List<T> transform(Iterable<? extends S> sources,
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
                                                                Iterable<? extends S> sources) throws E {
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

    // Keys every element by its transformed value; elements that transform to null are left out.
    public static <K, V, E extends Exception> Map<K, V> asMap(Collection<? extends V> values,
                                                              Transformer<? super V, ? extends K, E> transformer) throws E {
        Map<K, V> results = new HashMap<K, V>();
        for (V value : values) {
            K key = transformer.transform(value);
            if (key != null) {
                results.put(key, value);
            }
        }
        return results;
    }

    // Like transform, into a collection made by the factory.
    public static <S, T, C extends Collection<T>, E extends Exception> C transformWithFactory(
            Collection<? extends S> sources, Transformer<? super S, ? extends T, E> transformer,
            Factory<C> factory) throws E {
        C results = factory.create();
        for (S source : sources) {
            T result = transformer.transform(source);
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }
}
