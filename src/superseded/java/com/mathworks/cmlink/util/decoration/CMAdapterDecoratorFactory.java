/*
 * Produces a decorator around a given adapter; inject uses it to add another layer.
 */
package com.mathworks.cmlink.util.decoration;

import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;
import com.mathworks.cmlink.util.events.CMAdapterDecorator;

public interface CMAdapterDecoratorFactory {
    CMAdapterDecorator decorate(InternalCMAdapter toDecorate);
}
