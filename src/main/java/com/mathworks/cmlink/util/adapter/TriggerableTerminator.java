package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.api.Terminator;

/**
 * Terminator whose trigger can be set with terminate and reset with clear.
 */
public interface TriggerableTerminator extends Terminator
{
    /**
     * Signal that the terminator has been triggered
     */
    void terminate();
    
    /**
     * Clear any previously set trigger state
     */
    void clear();
}
