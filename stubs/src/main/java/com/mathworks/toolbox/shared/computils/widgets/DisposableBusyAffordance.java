// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// A busy indicator of the given size that stops turning when disposed.
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.widgets.BusyAffordance;

import javax.swing.JComponent;

public class DisposableBusyAffordance implements DisposableComponent {
    private final BusyAffordance fAffordance;

    public DisposableBusyAffordance(BusyAffordance.AffordanceSize size) {
        fAffordance = new BusyAffordance(size);
    }

    public void start() {
        fAffordance.start();
    }

    public void stop() {
        fAffordance.stop();
    }

    @Override
    public JComponent getComponent() {
        return fAffordance.getComponent();
    }

    @Override
    public void dispose() {
        fAffordance.stop();
    }
}
