/*
 * Repeats each statusChanged call to every registered broadcaster, in add order. The copy-on-write
 * list lets broadcasters be added or removed while a notification is running without changing that
 * run.
 */
package com.mathworks.cmlink.management.pool.shared.aggregators;

import com.mathworks.cmlink.api.StatusBroadcaster;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class AggregatingStatusBroadcaster implements StatusBroadcaster {

    /**
     * Not final, but assigned only in the constructor.
     */
    private Collection<StatusBroadcaster> fStatusBroadcasters;

    public AggregatingStatusBroadcaster() {
        fStatusBroadcasters = new CopyOnWriteArrayList<StatusBroadcaster>();
    }

    public void add(final StatusBroadcaster statusBroadcaster) {
        fStatusBroadcasters.add(statusBroadcaster);
    }

    public void remove(final StatusBroadcaster statusBroadcaster) {
        fStatusBroadcasters.remove(statusBroadcaster);
    }

    @Override
    public void statusChanged() {
        // A broadcaster that throws ends the loop, and the broadcasters after it are not notified.
        for(final StatusBroadcaster broadcaster : fStatusBroadcasters){
            broadcaster.statusChanged();
        }
    }

}
