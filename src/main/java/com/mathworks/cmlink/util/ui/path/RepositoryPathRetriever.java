/*
 * Gets a repository path by running the given callable on the event thread and blocking the caller
 * until it returns. The class is marked for callers that are not on the event thread. Any failure
 * reaches the caller as a ConfigurationManagementException.
 */
package com.mathworks.cmlink.util.ui.path;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

@ThreadCheck(access = NotEDT.class)
public class RepositoryPathRetriever
{
    private final Callable<String> fRepositoryPathRetriever;

    public RepositoryPathRetriever(final Callable<String> pathRetriver)
    {
        fRepositoryPathRetriever = pathRetriver;
    }

    public String getPath() throws ConfigurationManagementException
    {
        try
        {
            return ThreadUtils.callOnEDT(fRepositoryPathRetriever);
        }
        catch(final InterruptedException e)
        {
            // An interrupted wait is wrapped rather than passed on as an InterruptedException.
            throw new ConfigurationManagementException(e);
        }
        catch(final ExecutionException e)
        {
            // If the callable threw a ConfigurationManagementException, it is rethrown unchanged;
            // any other cause is wrapped in a new one.
            final Throwable cause = e.getCause();
            if(cause instanceof ConfigurationManagementException)
            {
                throw (ConfigurationManagementException)cause;
            }
            throw new ConfigurationManagementException(e);
        }
    }
}
