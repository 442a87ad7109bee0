// Stand-in for MATLAB's com.mathworks.util library (the implementors registry), not the real library.
package com.mathworks.util;

import java.util.Collection;

public interface ImplementorsCache {
    <T> Collection<T> getImplementors(Class<T> type);
}
