/*
 * Builds an immutable file state from a status name or value. A true conflicted flag replaces the
 * status with CONFLICTED, and the other two base fields are always null and false.
 */
package com.mathworks.cmlink.management.jni;

import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.status.ImmutableFileState;

public class JNIFileState extends ImmutableFileState {
    public JNIFileState(final String localStatus, final boolean conflicted) {
        // valueOf throws on a name that is not a LocalStatus constant.
        this(LocalStatus.valueOf(localStatus), conflicted);
    }

    public JNIFileState(final LocalStatus localStatus, final boolean conflicted) {
        super(conflicted ? LocalStatus.CONFLICTED : localStatus, null, false);
    }
}
