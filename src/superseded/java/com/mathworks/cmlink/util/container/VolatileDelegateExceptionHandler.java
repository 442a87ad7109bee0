/*
 * Forwards exception reports to the ExceptionHandler currently held in a shared AtomicReference,
 * reading it afresh on every call. When the reference is null the report is dropped without being
 * logged or rethrown.
 */
package com.mathworks.cmlink.util.container;

import com.mathworks.cmlink.api.ExceptionHandler;

import java.util.concurrent.atomic.AtomicReference;

public class VolatileDelegateExceptionHandler implements ExceptionHandler {
    private final AtomicReference<ExceptionHandler> fDelegate;

    public VolatileDelegateExceptionHandler(AtomicReference<ExceptionHandler> delegate) {
        fDelegate = delegate;
    }

    public void handle(Exception e, String message) {
        // Reading into a local keeps the null check and the call on the same handler.
        ExceptionHandler handle = fDelegate.get();
        if (handle == null) {
            return;
        }
        handle.handle(e, message);
    }

    public void handle(Exception e, boolean recoverable, String message) {
        ExceptionHandler handh = fDelegate.get();
        if (handh == null) {
            return;
        }
        handh.handle(e, recoverable, message);
    }
}
