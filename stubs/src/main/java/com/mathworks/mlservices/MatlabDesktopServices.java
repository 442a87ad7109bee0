// Stand-in for MATLAB's com.mathworks.mlservices library: the MATLAB desktop. The stand-in host
// has no desktop of its own; its main frame is the first frame the host program shows.
package com.mathworks.mlservices;

import java.awt.Frame;

import javax.swing.JFrame;

public final class MatlabDesktopServices {
    private static final Desktop sDesktop = new Desktop();

    private MatlabDesktopServices() {
    }

    public static Desktop getDesktop() {
        return sDesktop;
    }

    public static final class Desktop {
        private Desktop() {
        }

        // The first showing JFrame, or null when the host shows none (like MATLAB without desktop).
        public JFrame getMainFrame() {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof JFrame && frame.isShowing()) {
                    return (JFrame) frame;
                }
            }
            return null;
        }
    }
}
