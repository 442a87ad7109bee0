// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// One entry of a path tree: it knows its name, its raw path and the entry it sits under.
package com.mathworks.toolbox.cmlinkutils.trees.path;

import com.mathworks.toolbox.shared.computils.util.Unique;

public interface PathEntry<T> extends Unique {
    PathEntry<T> getParent();

    String getName();

    boolean isParent();

    T getRawPath();
}
