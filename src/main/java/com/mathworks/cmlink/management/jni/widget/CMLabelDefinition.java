/*
 * Holds a label text for the CMLabel interface that can be replaced after construction; the
 * volatile field makes a change on one thread visible to readers on others.
 */
package com.mathworks.cmlink.management.jni.widget;

import com.mathworks.cmlink.api.customization.CMLabel;

public class CMLabelDefinition implements CMLabel {
    private volatile String fText;

    public CMLabelDefinition(final String text) {
        fText = text;
    }

    @Override
    public String getText() {
        return fText;
    }

    /**
     * Changes the underlying text to a new value.
     */
    public void changeText(final String text) {
        fText = text;
    }
}
