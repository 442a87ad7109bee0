// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Something that runs the given customizations when it closes.
package com.mathworks.toolbox.cmlinkutils.types;

public interface OnCloseCustomizable {
    void addOnCloseCustomization(Runnable onClose);
}
