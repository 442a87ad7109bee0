// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;

import java.awt.Component;
import java.util.Collections;

public class WarningDialog extends HTMLMessageDialog {
    public WarningDialog(String message, Component parent) {
        super(DialogResources.getString("dialog.title.warning"), message, Type.WARNING,
              Collections.singletonMap(CompUtilWidgetResources.getString("ok"), Boolean.TRUE), false, parent);
    }
}
