package com.mathworks.cmlink.implementations.svnkitintegration.fail;

/**
 * DP to encapsulate the handling of a specific case for appending
 * additional error messages.
 */
public interface SVNErrorCase
{
    /**
     * Determine if the message relates to this error case.
     * @param message The error message
     * @return true if the case can be detected and enhanced
     */
    boolean canHandle(String message);

    /**
     * Append an additional snippet to aid with debugging this message.
     * @param message The error message
     * @return The augmented message
     */
    String augment(String message);
}
