package com.mathworks.cmlink.util.labels;

import com.mathworks.cmlink.api.customization.CMLabel;

/**
 * CMLabel whose text can be read back.
 */
public interface CMReadableLabel extends CMLabel {
    /**
     * @return The label
     */ 
    String getText();
}
