/*
 * Forwards each statusChanged notification received as a StatusListener to the wrapped
 * StatusBroadcaster, so an R11b interactor reports changes through the application's broadcaster.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r11b;

import com.mathworks.cmlink.api.StatusBroadcaster;
import com.mathworks.cmlink.api.StatusListener;

public class StatusBroadcasterAdapter implements StatusListener {
    private final StatusBroadcaster fStatusBroadcaster;

    public StatusBroadcasterAdapter(StatusBroadcaster statusBroadcaster) {
        fStatusBroadcaster = statusBroadcaster;
    }

    @Override
    public void statusChanged() {
        fStatusBroadcaster.statusChanged();
    }
}
