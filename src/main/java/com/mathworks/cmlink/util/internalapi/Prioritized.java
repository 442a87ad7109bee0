package com.mathworks.cmlink.util.internalapi;

/**
 * Used by implementations to indicate whether they should be given priority over
 * other implementations of the same class that may be installed. Returning <code>true</code> will
 * result in preference being given to the object over all installed implementations that return
 * <code>false</code> for {@link #isPrimary()}.
 */
public interface Prioritized {

    /**
     * True wins over every installed implementation returning false; ties between two true ones
     * are not settled here.
     */
    boolean isPrimary();
}
