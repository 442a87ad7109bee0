/*
 * Single-method contract asking whether some tool or feature can be used.
 */
package com.mathworks.cmlink.util.system;

public interface AvailabilityCheck {

    public boolean isAvailable();
}
