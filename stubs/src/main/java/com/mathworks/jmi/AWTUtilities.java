// Stand-in for MATLAB's com.mathworks.jmi library: runs work on the AWT event dispatch thread.
package com.mathworks.jmi;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public final class AWTUtilities {
    private AWTUtilities() {
    }

    // Runs the runnable on the event dispatch thread and waits for it (at once when already there).
    public static void invokeAndWait(Runnable runnable) throws InterruptedException, InvocationTargetException {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeAndWait(runnable);
            return;
        }
        try {
            runnable.run();
        } catch (RuntimeException | Error e) {
            throw new InvocationTargetException(e);
        }
    }
}
