/*
 * ProgressIndicator that accepts progress values and messages and ignores them.
 */
package com.mathworks.cmlink.util.interactor;

import com.mathworks.cmlink.api.ProgressIndicator;

public class NullProgressIndicator implements ProgressIndicator {

    public void setProgress(double progress) {}

    public void setCurrentMessage(String message) {}
}
