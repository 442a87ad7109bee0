// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.util.Disposable;

import javax.swing.JComponent;

public interface DisposableComponent extends Disposable {
    JComponent getComponent();
}
