// Stand-in for MATLAB's com.mathworks.common.icons library: draws the small 16x16 icons the
// icon enumerations hand out (MATLAB ships them as images; these are drawn instead).
package com.mathworks.common.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javax.swing.ImageIcon;

final class IconPainter {
    private static final int SIZE = 16;
    private static final Color OUTLINE = new Color(90, 90, 90);

    private IconPainter() {
    }

    static ImageIcon paint(Consumer<Graphics2D> painter) {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        painter.accept(g);
        g.dispose();
        return new ImageIcon(image);
    }

    static void folder(Graphics2D g) {
        g.setColor(new Color(240, 200, 90));
        g.fillRect(1, 3, 6, 3);
        g.fillRect(1, 5, 14, 9);
        g.setColor(OUTLINE);
        g.drawRect(1, 5, 14, 9);
        g.drawLine(1, 3, 6, 3);
        g.drawLine(1, 3, 1, 5);
        g.drawLine(6, 3, 7, 5);
    }

    static void document(Graphics2D g) {
        g.setColor(Color.WHITE);
        g.fillRect(3, 1, 10, 14);
        g.setColor(OUTLINE);
        g.drawRect(3, 1, 10, 14);
        g.setColor(new Color(150, 150, 150));
        for (int y = 4; y <= 12; y += 2) {
            g.drawLine(5, y, 11, y);
        }
    }

    static void plus(Graphics2D g) {
        g.setColor(new Color(40, 140, 40));
        g.fillRect(7, 2, 3, 13);
        g.fillRect(2, 7, 13, 3);
    }
}
