// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Paints another icon mirrored left-right or upside down.
package com.mathworks.toolbox.cmlinkutils.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class FlippedIcon implements Icon {
    public enum Direction {
        HORIZONTAL,
        VERTICAL
    }

    private final Icon fIcon;
    private final Direction fDirection;

    public FlippedIcon(Icon icon, Direction direction) {
        fIcon = icon;
        fDirection = direction;
    }

    @Override
    public void paintIcon(Component component, Graphics graphics, int x, int y) {
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            if (fDirection == Direction.HORIZONTAL) {
                g.translate(x + getIconWidth(), y);
                g.scale(-1, 1);
            } else {
                g.translate(x, y + getIconHeight());
                g.scale(1, -1);
            }
            fIcon.paintIcon(component, g, 0, 0);
        } finally {
            g.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return fIcon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return fIcon.getIconHeight();
    }
}
