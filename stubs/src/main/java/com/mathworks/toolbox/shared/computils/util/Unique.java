// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Something with an identifier that stays the same for the same thing.
package com.mathworks.toolbox.shared.computils.util;

public interface Unique {
    String getUUID();
}
