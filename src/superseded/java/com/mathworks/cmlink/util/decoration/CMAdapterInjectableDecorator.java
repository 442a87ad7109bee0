/*
 * Decorates an adapter while letting more decorators be layered in after construction: the
 * delegate sits in an AtomicReference, and getDelegate reads it on each call so later injections
 * take effect.
 */
package com.mathworks.cmlink.util.decoration;

import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;
import com.mathworks.cmlink.util.events.CMAdapterDecorator;

import java.util.concurrent.atomic.AtomicReference;

public class CMAdapterInjectableDecorator extends CMAdapterDecorator {
    private final AtomicReference<InternalCMAdapter> fCMAdapterAtomicReference;

    public CMAdapterInjectableDecorator(InternalCMAdapter adapter) {
        super(adapter);
        fCMAdapterAtomicReference = new AtomicReference<InternalCMAdapter>(adapter);
    }

    @Override
    protected InternalCMAdapter getDelegate() {
        // Once inject has run, this returns the newest layer rather than the constructor's
        // adapter.
        return fCMAdapterAtomicReference.get();
    }

    // Wraps the current delegate with a further decorator produced by the factory.
    public void inject(CMAdapterDecoratorFactory decoratorFactory) {
        // Each injection wraps the previous top layer, so injecting A then B leaves B wrapping A
        // wrapping the original.
        fCMAdapterAtomicReference.set(decoratorFactory.decorate(fCMAdapterAtomicReference.get()));
    }
}
