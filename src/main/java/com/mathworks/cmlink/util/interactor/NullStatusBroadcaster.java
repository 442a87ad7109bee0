/*
 * StatusBroadcaster whose statusChanged notification is accepted and ignored.
 */
package com.mathworks.cmlink.util.interactor;

import com.mathworks.cmlink.api.StatusBroadcaster;

public class NullStatusBroadcaster implements StatusBroadcaster {

    public void statusChanged() {}
}
