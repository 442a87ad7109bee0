// Stand-in for MATLAB's com.mathworks.util library: implementations are found through
// META-INF/services/<interface> files (java.util.ServiceLoader).
package com.mathworks.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ServiceLoader;

public final class ImplementorsCacheFactory {
    private static final ImplementorsCache INSTANCE = new ImplementorsCache() {
        @Override
        public <T> Collection<T> getImplementors(Class<T> type) {
            Collection<T> implementors = new ArrayList<T>();
            for (T implementor : ServiceLoader.load(type, ImplementorsCacheFactory.class.getClassLoader())) {
                implementors.add(implementor);
            }
            return implementors;
        }
    };

    private ImplementorsCacheFactory() {
    }

    public static ImplementorsCache getInstance() {
        return INSTANCE;
    }
}
