/*
 * Decorates an adapter factory so that its two sandbox queries run through CMExecutorService's
 * thread pool instead of directly on the caller's thread, and each call waits for the pool to
 * return the delegate's answer. Sandbox detection turns any ConfigurationManagementException into
 * false, while adapter lookup passes the exception on to the caller.
 */
package com.mathworks.cmlink.management.queue;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.CMAdapterFactoryDecorator;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;
import java.util.concurrent.Callable;

public class CMAdapterFactoryQueued extends CMAdapterFactoryDecorator {

    public CMAdapterFactoryQueued(final InternalCMAdapterFactory aTarget) {
        super(aTarget);
    }

    @Override
    public boolean isDirSandboxForThisAdapter(final File aFile) {

        try {
            return CMExecutorService.executeInThreadPool(
                    new Callable<Boolean>() {
                        public Boolean call() throws Exception {
                            // The qualified super call reaches the decorator's forwarding
                            // implementation; an unqualified call would re-enter this override and
                            // submit another pool task each time.
                            return CMAdapterFactoryQueued.super.isDirSandboxForThisAdapter(aFile);
                        }
                    }
            );
        } catch (ConfigurationManagementException e) {
            // A failure while checking, including one raised by the pool itself, is reported as
            // "not a sandbox", so callers of this boolean query never see the checked exception.
            return false;
        }
    }

    @Override
    public InternalCMAdapter getAdapterForThisSandboxDir(final File aFile, final ApplicationInteractor anInteractor) throws ConfigurationManagementException {

        return CMExecutorService.executeInThreadPool(
                    new Callable<InternalCMAdapter>() {
                        public InternalCMAdapter call() throws Exception {
                            return CMAdapterFactoryQueued.super.getAdapterForThisSandboxDir(aFile, anInteractor);
                        }
                    }
        );
    }

}
