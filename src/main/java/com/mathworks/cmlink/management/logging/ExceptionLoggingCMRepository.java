package com.mathworks.cmlink.management.logging;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.decoration.CMRepositoryRepetitiveDecorator;
import com.mathworks.cmlink.util.decoration.CallableProcessor;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.util.concurrent.Callable;

/**
 * This class decorates the CM Repository. Its responsibility is to add logging capability around the
 * calls into the CM repository.
 * 
 */
public class ExceptionLoggingCMRepository extends CMRepositoryRepetitiveDecorator {
    private final CallableProcessor fDelegateCallableProcessor = new CmLinkLoggingCallableProcessor();

    public ExceptionLoggingCMRepository(final InternalCMRepository delegate) {
        super(delegate);
    }

    /**
     * Calls routed through here run inside the logging processor, which logs failures and then
     * rethrows them as ConfigurationManagementException.
     */
    @Override
    public <T> T processCallable(final Callable<T> callable) throws ConfigurationManagementException {
        return fDelegateCallableProcessor.processCallable(callable);
    }
}
