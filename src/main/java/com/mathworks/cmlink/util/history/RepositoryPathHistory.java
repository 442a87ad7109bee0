/*
 * Records repository paths, returns the recorded paths, and clears them all.
 */
package com.mathworks.cmlink.util.history;

import java.util.Collection;

public interface RepositoryPathHistory {
    void addPath(String path);
    Collection<String> getPaths();
    void clear();
}
