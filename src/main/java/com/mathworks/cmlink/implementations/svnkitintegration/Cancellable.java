/*
 * SVNKit canceller that can also be cancelled, reset and queried.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import org.tmatesoft.svn.core.ISVNCanceller;

public interface Cancellable extends ISVNCanceller
{
    void cancel();

    void reset();

    boolean isCancelled();
}
