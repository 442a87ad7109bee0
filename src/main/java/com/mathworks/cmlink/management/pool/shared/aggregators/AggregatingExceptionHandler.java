/*
 * Routes exceptions across several interactors. The handle calls go to exactly one handler: that
 * of the interactor whose parent frame is active, or of the first registered interactor when none
 * is active. log calls go to the handler of every registered interactor.
 */
package com.mathworks.cmlink.management.pool.shared.aggregators;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ExceptionHandler;
import com.mathworks.cmlink.management.pool.shared.SharedInteractor;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class AggregatingExceptionHandler implements ExceptionHandler {

    /**
     * Kept in add order, because the first entry is the fallback. Duplicates are not filtered
     * here.
     */
    private final Collection<ApplicationInteractor> fInteractors;

    public AggregatingExceptionHandler() {
        fInteractors = new CopyOnWriteArrayList<ApplicationInteractor>();
    }

    public void add(final ApplicationInteractor interactor) {
        fInteractors.add(interactor);
    }

    public void remove(final ApplicationInteractor interactor) {
        fInteractors.remove(interactor);
    }

    /**
     * Resolved again on every call, so the choice follows whichever frame is active at that
     * moment. With no interactors registered, this throws NoSuchElementException.
     */
    private ExceptionHandler getMostAppropriateExceptionHandler() {
        return SharedInteractor.getActiveApplicationInteractor(fInteractors).getExceptionHandler();
    }

    @Override
    public void handle(final Exception e, final String sMessage) {
        final ExceptionHandler mostAppropriateExceptionHandler = getMostAppropriateExceptionHandler();
        mostAppropriateExceptionHandler.handle(e, sMessage);
    }

    @Override
    public void handle(final Exception e, final boolean bWarning, final String sMessage) {
        final ExceptionHandler mostAppropriateExceptionHandler = getMostAppropriateExceptionHandler();
        mostAppropriateExceptionHandler.handle(e, bWarning, sMessage);
    }

    @Override
    public void log(final Exception e, final String sMessage) {
   		// Logging skips the active-frame selection, and each interactor's handler records the
   		// exception. A handler that throws stops the loop, and later handlers are skipped.
   		for(final ApplicationInteractor interactor : fInteractors) {
       		interactor.getExceptionHandler().log(e, sMessage);
        }
    }
}
