// Stand-in for MATLAB's com.mathworks.util.osgi library: implementations are found through
// META-INF/services/<interface> files (java.util.ServiceLoader), like ImplementorsCacheFactory.
package com.mathworks.util.osgi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ServiceLoader;

public final class ClasspathOSGiManager {
    private static final ClasspathOSGiManager sInstance = new ClasspathOSGiManager();

    private ClasspathOSGiManager() {
    }

    public static ClasspathOSGiManager getInstance() {
        return sInstance;
    }

    public <T> Collection<T> getImplementors(Class<T> type) {
        Collection<T> implementors = new ArrayList<T>();
        for (T implementor : ServiceLoader.load(type, ClasspathOSGiManager.class.getClassLoader())) {
            implementors.add(implementor);
        }
        return implementors;
    }
}
