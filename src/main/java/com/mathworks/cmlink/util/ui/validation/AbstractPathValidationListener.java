/*
 * No-op adapter for PathValidationListener, so subclasses override only the callbacks they need.
 */
package com.mathworks.cmlink.util.ui.validation;

public abstract class AbstractPathValidationListener implements PathValidationListener {
    public void pathValidating(String path) {}
    public void pathValidated(boolean isValid, String path, String explanation) {}
}
