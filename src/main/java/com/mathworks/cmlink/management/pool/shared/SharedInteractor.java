/*
 * Presents several application interactors as one. Progress, status, exceptions and termination
 * each go through an aggregator that forwards to the matching part of every member, and monitor
 * events go through a dispatcher. add and remove keep all the aggregators in step for one member
 * at a time. The parent frame and exception handling come from the member whose frame is active,
 * or else from the first member. The status change server given to the constructor is not detached
 * by remove.
 */
package com.mathworks.cmlink.management.pool.shared;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ExceptionHandler;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.StatusBroadcaster;
import com.mathworks.cmlink.api.Terminator;
import com.mathworks.cmlink.management.pool.shared.aggregators.AggregatingExceptionHandler;
import com.mathworks.cmlink.management.pool.shared.aggregators.AggregatingProgressIndicator;
import com.mathworks.cmlink.management.pool.shared.aggregators.AggregatingStatusBroadcaster;
import com.mathworks.cmlink.management.pool.shared.aggregators.AggregatingTerminator;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;
import com.mathworks.cmlink.util.status.CMStatusChangeServer;

import java.awt.Frame;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class SharedInteractor implements ApplicationInteractor {
    /**
     * Supplied by the caller. Each member's terminator is subscribed to it, so any member
     * terminating fires this terminator's own listeners.
     */
    private final AggregatingTerminator fTerminator;
    private final AggregatingProgressIndicator fProgressIndicator;
    private final AggregatingStatusBroadcaster  fStatusBroadcaster;
    private final AggregatingExceptionHandler fExceptionHandler;
    private final CMMonitorDispatcher fCMMonitorDispatcher;
    /**
     * Members in add order; the first one is the fallback when no frame is active. The constructor
     * adds one member, so the list is non-empty until remove empties it.
     */
    private final Collection<ApplicationInteractor> fInteractors;

    public SharedInteractor(final CMStatusChangeServer cmStatusChangeServer,
                            final AggregatingTerminator aggregatingTerminator,
                            final MonitoringApplicationInteractor monitoringApplicationInteractor) {
        fTerminator = aggregatingTerminator;
        fProgressIndicator = new AggregatingProgressIndicator();
        fStatusBroadcaster = new AggregatingStatusBroadcaster();
        fExceptionHandler = new AggregatingExceptionHandler();
        fInteractors = new CopyOnWriteArrayList<ApplicationInteractor>();
        fCMMonitorDispatcher = new CMMonitorDispatcher();


        // Registered before any member, so the server is the first broadcaster notified on each
        // statusChanged.
        fStatusBroadcaster.add(cmStatusChangeServer);
        add(monitoringApplicationInteractor);
    }

    /**
     * Adding a member that is already present, judged by equals through contains, does nothing.
     * This keeps every aggregator from holding the same member's parts twice.
     */
    public void add(final MonitoringApplicationInteractor monitoringApplicationInteractor) {
        if(fInteractors.contains(monitoringApplicationInteractor)) {
            return;
        }

        fInteractors.add(monitoringApplicationInteractor);

        fProgressIndicator.add(monitoringApplicationInteractor.getProgressIndicator());
        fStatusBroadcaster.add(monitoringApplicationInteractor.getStatusBroadcaster());
        // The exception aggregator takes the whole interactor, not its handler, because it chooses
        // a handler by the interactor's active frame.
        fExceptionHandler.add(monitoringApplicationInteractor);
        fTerminator.add(monitoringApplicationInteractor.getTerminator());
        // If a busy task is in progress, the new member's monitor receives it immediately.
        fCMMonitorDispatcher.addMonitor(monitoringApplicationInteractor.getCMMonitor());
    }
    
    /**
     * There is no membership check; every aggregator's remove is called even for an interactor
     * that was never added.
     */
    public void remove(final MonitoringApplicationInteractor monitoringApplicationInteractor) {
        fInteractors.remove(monitoringApplicationInteractor);

        fProgressIndicator.remove(monitoringApplicationInteractor.getProgressIndicator());
        fStatusBroadcaster.remove(monitoringApplicationInteractor.getStatusBroadcaster());
        fExceptionHandler.remove(monitoringApplicationInteractor);
        fTerminator.remove(monitoringApplicationInteractor.getTerminator());
        fCMMonitorDispatcher.removeMonitor(monitoringApplicationInteractor.getCMMonitor());
    }

    public CMMonitorDispatcher getCMMonitorDispatcher() {
        return fCMMonitorDispatcher;
    }

    @Override
    public Terminator getTerminator() {
        return fTerminator;
    }

    public ProgressIndicator getProgressIndicator() {
        return fProgressIndicator;
    }

    public StatusBroadcaster getStatusBroadcaster() {
        return fStatusBroadcaster;
    }

    @Override
    public ExceptionHandler getExceptionHandler() {
        return fExceptionHandler;
    }

    @Override
    public Frame getParentFrame() {
        // With no members left, the fallback in getActiveApplicationInteractor calls
        // iterator().next() on an empty collection, which throws NoSuchElementException.
        return getActiveApplicationInteractor(fInteractors).getParentFrame();
    }

    /**
     * Returns the first candidate in iteration order whose parent frame is non-null and active,
     * else the first candidate. For example, with A having no frame, B an inactive frame and C an
     * active one, the result is C; if C's frame were inactive, it would be A.
     */
    public static ApplicationInteractor getActiveApplicationInteractor(final Collection<ApplicationInteractor> candidateInteractors) {
        ApplicationInteractor activeApplicationInteractor = null;
        for (final ApplicationInteractor interactor : candidateInteractors) {
            final Frame parentFrame = interactor.getParentFrame();
            if (parentFrame != null && parentFrame.isActive()) {
                activeApplicationInteractor = interactor;
                break;
            }
        }
        
        if (activeApplicationInteractor == null) {
            return candidateInteractors.iterator().next();
        }
        
        return activeApplicationInteractor;
    }

}
