// Stand-in for MATLAB's com.mathworks.mwswing library: IconSet paints several icons on top of
// each other; the first icon of the array is the top layer (an overlay), the last the bottom one.
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class IconSet implements Icon {
    private final Icon[] fIcons;

    public IconSet(Icon[] icons) {
        fIcons = icons.clone();
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        for (int i = fIcons.length - 1; i >= 0; i--) {
            Icon icon = fIcons[i];
            if (icon != null) {
                icon.paintIcon(c, g, x, y);
            }
        }
    }

    @Override
    public int getIconWidth() {
        int width = 0;
        for (Icon icon : fIcons) {
            width = icon == null ? width : Math.max(width, icon.getIconWidth());
        }
        return width;
    }

    @Override
    public int getIconHeight() {
        int height = 0;
        for (Icon icon : fIcons) {
            height = icon == null ? height : Math.max(height, icon.getIconHeight());
        }
        return height;
    }
}
