// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.exceptions;

public interface ExceptionHandler {
    void handle(Exception exception);
}
