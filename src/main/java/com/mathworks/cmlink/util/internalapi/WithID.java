package com.mathworks.cmlink.util.internalapi;

/**
 * An interface for returning an ID for a particular repository or adapter
 */
public interface WithID {
    /**
     * Same signature as InternalCMAdapterFactory.getID, so one class can satisfy both.
     */
    String getID();
}
