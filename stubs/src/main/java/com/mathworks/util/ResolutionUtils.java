// Stand-in for MATLAB's com.mathworks.util library: scales pixel sizes from a 96 dpi design to
// the screen's resolution (no scaling without a screen).
package com.mathworks.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

public final class ResolutionUtils {
    private static final double DESIGN_DPI = 96.0;
    private static double sScale = 0;

    private ResolutionUtils() {
    }

    public static int scaleSize(int size) {
        return (int) Math.round(size * getScale());
    }

    private static synchronized double getScale() {
        if (sScale == 0) {
            sScale = 1.0;
            if (!GraphicsEnvironment.isHeadless()) {
                try {
                    sScale = Math.max(1.0, Toolkit.getDefaultToolkit().getScreenResolution() / DESIGN_DPI);
                } catch (RuntimeException e) {
                    sScale = 1.0;
                }
            }
        }
        return sScale;
    }
}
