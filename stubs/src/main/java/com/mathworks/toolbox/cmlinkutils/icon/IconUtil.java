// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Paints icons into images.
package com.mathworks.toolbox.cmlinkutils.icon;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JLabel;

public class IconUtil {
    private IconUtil() {
    }

    // An image the size of the icon (at least 1x1) with a transparent background.
    public static BufferedImage paintIcon(Icon icon) {
        int width = Math.max(1, icon.getIconWidth());
        int height = Math.max(1, icon.getIconHeight());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            icon.paintIcon(new JLabel(), graphics, 0, 0);
        } finally {
            graphics.dispose();
        }
        return image;
    }
}
