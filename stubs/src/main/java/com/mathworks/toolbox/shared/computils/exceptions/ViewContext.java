// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Where a view lives: the component to place dialogs over, and who handles its exceptions.
package com.mathworks.toolbox.shared.computils.exceptions;

import java.awt.Component;

public interface ViewContext extends ExceptionHandler {
    Component getComponent();
}
