/*
 * Handle to a text label whose displayed text can be read and replaced.
 */
package com.mathworks.cmlink.api.customization;

public interface CMLabel {
    String getText();

    void changeText(String text);
}
