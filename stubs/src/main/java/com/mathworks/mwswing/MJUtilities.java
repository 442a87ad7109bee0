// Stand-in for MATLAB's com.mathworks.mwswing library: Swing thread helpers.
package com.mathworks.mwswing;

import javax.swing.SwingUtilities;

public final class MJUtilities {
    private MJUtilities() {
    }

    // Runs at once when already on the event dispatch thread, else queues the runnable there.
    public static void runOnEventDispatchThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
