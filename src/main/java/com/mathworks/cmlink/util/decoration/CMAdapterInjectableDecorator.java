/*
 * Adapter decorator whose delegate sits in an AtomicReference, so further decorators can be
 * layered on after construction; each call reads the current delegate through getDelegate.
 */
package com.mathworks.cmlink.util.decoration;

import com.mathworks.cmlink.util.events.CMAdapterDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import java.util.concurrent.atomic.AtomicReference;

public class CMAdapterInjectableDecorator extends CMAdapterDecorator {
    private final AtomicReference<InternalCMAdapter> fCMAdapterAtomicReference;

    public CMAdapterInjectableDecorator(final InternalCMAdapter cmAdapter) {
        super(cmAdapter);
        fCMAdapterAtomicReference = new AtomicReference<InternalCMAdapter>(cmAdapter);
    }

    @Override
    protected InternalCMAdapter getDelegate() {
        return fCMAdapterAtomicReference.get();
    }
    

    public void inject(final CMAdapterDecoratorFactory decoratorFactory) {
        // Wraps whatever delegate is current, so repeated injections nest and the latest factory's
        // decorator ends up outermost.
        fCMAdapterAtomicReference.set(decoratorFactory.decorate(fCMAdapterAtomicReference.get()));
    }
    
}
