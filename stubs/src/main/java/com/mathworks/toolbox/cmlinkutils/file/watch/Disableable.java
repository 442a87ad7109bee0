// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Something that can be switched off for a while; closing the returned handle switches it on again.
package com.mathworks.toolbox.cmlinkutils.file.watch;

public interface Disableable {
    AutoCloseable disable();
}
