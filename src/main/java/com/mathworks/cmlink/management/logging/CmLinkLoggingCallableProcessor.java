/*
 * Runs a callable and, when the logging preference is on, logs any exception it throws before
 * passing that exception on. A ConfigurationManagementException is rethrown as it is. Any other
 * exception is wrapped in a new ConfigurationManagementException, so callers only handle one
 * checked type.
 */
package com.mathworks.cmlink.management.logging;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.decoration.CallableProcessor;
import com.mathworks.cmlink.util.logging.CmLinkLoggerContainer;
import com.mathworks.cmlink.util.logging.CmLinkLoggingActivationPreference;
import com.mathworks.toolbox.cmlinkutils.logging.CompUtilsLogger;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;

import java.util.concurrent.Callable;

public class CmLinkLoggingCallableProcessor implements CallableProcessor {
    private final CompUtilsLogger fLogger = CmLinkLoggerContainer.getLogger();
    private final CmLinkLoggingActivationPreference fLoggingActivationPreference =
        new CmLinkLoggingActivationPreference();

    @Override
    public <T> T processCallable(final Callable<T> callable) throws ConfigurationManagementException {
        try {
            return callable.call();
        } catch (ConfigurationManagementException exception) {
            log(exception);
            throw exception;
        } catch (Exception generalException) {
            log(generalException);
            throw new ConfigurationManagementException(generalException);
        }
    }

    private void log(Exception generalException) {
        // The preference is read on each failure, so switching logging on or off takes effect
        // without creating a new processor.
        if (fLoggingActivationPreference.getValue()) {
            fLogger.logException(generalException, ThreadUtils.getCaller());
        }
    }

}
