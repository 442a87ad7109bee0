package com.mathworks.cmlink.management.logging;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.decoration.CMAdapterRepetitiveDecorator;
import com.mathworks.cmlink.util.decoration.CallableProcessor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import java.util.concurrent.Callable;

/**
 * This class decorates the CM Adapter. Its responsibility is to add logging capability around the
 * calls into the CM adapter.
 * 
 */
public class ExceptionLoggingCMAdapter extends CMAdapterRepetitiveDecorator {
    private final CallableProcessor fDelegateCallableProcessor = new CmLinkLoggingCallableProcessor();

    public ExceptionLoggingCMAdapter(final InternalCMAdapter delegate) {
        super(delegate);
    }

    /**
     * Calls routed through here run inside the logging processor, which logs failures and then
     * rethrows them.
     */
    @Override
    public <T> T processCallable(final Callable<T> callable) throws ConfigurationManagementException {
        return fDelegateCallableProcessor.processCallable(callable);
    }
}
