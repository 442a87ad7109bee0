/*
 * Callback that receives the current text when a dialog is cancelled.
 */
package com.mathworks.cmlink.util.ui.dialog;

public interface CancelAction {
    void onCancel(String guess);
}
