/*
 * Forwards each exception-handling call to whatever handler the AtomicReference holds at the
 * moment of the call, so anyone sharing that reference can swap or clear the target later; while
 * it holds null, calls are silently dropped.
 */
package com.mathworks.cmlink.util.container;

import com.mathworks.cmlink.api.ExceptionHandler;

import java.util.concurrent.atomic.AtomicReference;

public class VolatileDelegateExceptionHandler implements ExceptionHandler {
    /**
     * Stored as given rather than copied, so later sets on the shared reference take effect here.
     */
    private final AtomicReference<ExceptionHandler> fDelegate;

    public VolatileDelegateExceptionHandler(AtomicReference<ExceptionHandler> delegate) {
        fDelegate = delegate;
    }

    @Override
    public void handle(Exception exception, String title) {
        ExceptionHandler exceptionHandler = fDelegate.get();
        if (exceptionHandler == null) {
            return;
        }
        
        exceptionHandler.handle(exception, title);
    }

    @Override
    public void handle(Exception exception, boolean showMessage, String title) {
        ExceptionHandler exceptionHandler = fDelegate.get();
        if (exceptionHandler == null) {
            return;
        }
        
        exceptionHandler.handle(exception, showMessage, title);
    }

    @Override
    public void log(Exception exception, String title) {
        ExceptionHandler exceptionHandler = fDelegate.get();
        if (exceptionHandler == null) {
            return;
        }
        
        exceptionHandler.log(exception, title);
    }
}
