/*
 * Wraps an adapter in a decorator; CMAdapterInjectableDecorator.inject applies it to its current
 * delegate.
 */
package com.mathworks.cmlink.util.decoration;

import com.mathworks.cmlink.util.events.CMAdapterDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

public interface CMAdapterDecoratorFactory {
    CMAdapterDecorator decorate(InternalCMAdapter cmAdapter);
}
