/*
 * Decorator that clears the GitAdapter's cancelled status before each callable it runs and reports
 * every failure as a ConfigurationManagementException.
 */
package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.util.decoration.CMAdapterRepetitiveDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import java.util.concurrent.Callable;

public class GitProgressResettingAdapter extends CMAdapterRepetitiveDecorator {

    /**
     * Bound to the GitAdapter passed in, which can differ from the decorated adapter, as when the
     * factory wraps an ExternalEditManagingGitAdapter.
     */
    private final Runnable fMonitorWipe;

    public GitProgressResettingAdapter(final GitAdapter gitAdapter, InternalCMAdapter internalCMAdapter) {
        super(internalCMAdapter);

        fMonitorWipe = new Runnable() {
            @Override
            public void run() {
                gitAdapter.wipeCancelledStatus();
            }
        };

    }

    /**
     * Clearing first means a cancel left over from an earlier operation cannot abort this one. A
     * ConfigurationManagementException passes through with its own type; any other exception,
     * including one from the wipe, becomes a GitException.
     */
    public <T> T processCallable(Callable<T> callee) throws ConfigurationManagementException {
        try {
            fMonitorWipe.run();
            return callee.call();
        }
        catch (final Exception e) {
            if (e instanceof ConfigurationManagementException) {
                throw (ConfigurationManagementException) e;
            }
            throw new GitException(e);
        }
    }
}
