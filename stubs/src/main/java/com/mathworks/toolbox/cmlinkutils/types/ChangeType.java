// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// The kind of change made to a file or folder.
package com.mathworks.toolbox.cmlinkutils.types;

public enum ChangeType {
    ADDED,
    DELETED,
    CHANGED
}
