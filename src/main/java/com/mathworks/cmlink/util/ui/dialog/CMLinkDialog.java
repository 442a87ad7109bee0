/*
 * Base dialog for the cmlink UI, parented either on a given component or on the interactor's
 * parent frame. Subclasses call setName again to override its name.
 */
package com.mathworks.cmlink.util.ui.dialog;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.toolbox.shared.computils.dialogs.CompUtilsDialog;

import java.awt.Component;

public class CMLinkDialog extends CompUtilsDialog {
    public CMLinkDialog(ApplicationInteractor applicationInteractor, String titleKey) {
        // The titleKey is passed on unchanged as the title.
        this(titleKey, applicationInteractor.getParentFrame());
    }

    public CMLinkDialog(String title, Component parent) {
        super(title, parent);
        setName("CMLinkDialog");
    }
}
