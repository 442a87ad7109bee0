/*
 * Wraps another availability check and caches its answer after the first call. clear only drops
 * the checked flag, so the next isAvailable runs the wrapped check again.
 */
package com.mathworks.cmlink.util.system;

public class PersistentAvailabilityCheck implements AvailabilityCheck {
    private final AvailabilityCheck fAvailabilityCheck;
    private volatile boolean fInstalled = false;
    private volatile boolean fInstallChecked = false;

    public PersistentAvailabilityCheck(final AvailabilityCheck pAvailabilityCheck) {
        fAvailabilityCheck = pAvailabilityCheck;
    }

    public void clear() {
        fInstallChecked = false;
    }

    @Override
    public boolean isAvailable() {
        // fInstalled is written before fInstallChecked is set, so a thread that sees the flag as
        // true also sees the stored result.
        if (!fInstallChecked) {
            fInstalled = fAvailabilityCheck.isAvailable();
            fInstallChecked = true;
        }
        return fInstalled;
    }
}
