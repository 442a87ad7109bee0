// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Marks an exception the user should hear about but that leaves the work in a usable state.
package com.mathworks.toolbox.shared.computils.types;

public interface NonFatal {
}
