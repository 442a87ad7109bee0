/*
 * Callback that reports progress as a double along with a current message string.
 */
package com.mathworks.cmlink.api;

public interface ProgressIndicator {
    void setProgress(double progress);

    void setCurrentMessage(String message);
}
