// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;

import java.awt.Component;
import java.util.Collections;

public class InformationDialog extends HTMLMessageDialog {
    public InformationDialog(String title, String message, Component parent) {
        super(title, message, Type.INFORMATION,
              Collections.singletonMap(CompUtilWidgetResources.getString("ok"), Boolean.TRUE), false, parent);
    }
}
