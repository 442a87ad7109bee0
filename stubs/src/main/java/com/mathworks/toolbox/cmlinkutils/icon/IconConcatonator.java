// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Joins icons side by side, left to right, centred vertically; null icons are left out.
package com.mathworks.toolbox.cmlinkutils.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

public class IconConcatonator {
    private static final int GAP = 1;

    private final List<Icon> fIcons = new ArrayList<Icon>();

    public IconConcatonator addIcon(Icon icon) {
        if (icon != null) {
            fIcons.add(icon);
        }
        return this;
    }

    public Icon generate() {
        if (fIcons.size() == 1) {
            return fIcons.get(0);
        }
        return new JoinedIcon(new ArrayList<Icon>(fIcons));
    }

    public static Icon concatonate(Icon... icons) {
        IconConcatonator concatonator = new IconConcatonator();
        for (Icon icon : icons) {
            concatonator.addIcon(icon);
        }
        return concatonator.generate();
    }

    private static class JoinedIcon implements Icon {
        private final List<Icon> fParts;

        JoinedIcon(List<Icon> parts) {
            fParts = Collections.unmodifiableList(parts);
        }

        @Override
        public void paintIcon(Component component, Graphics graphics, int x, int y) {
            int height = getIconHeight();
            int left = x;
            for (Icon part : fParts) {
                part.paintIcon(component, graphics, left, y + (height - part.getIconHeight()) / 2);
                left += part.getIconWidth() + GAP;
            }
        }

        @Override
        public int getIconWidth() {
            int width = 0;
            for (Icon part : fParts) {
                width += part.getIconWidth();
            }
            return width + Math.max(0, fParts.size() - 1) * GAP;
        }

        @Override
        public int getIconHeight() {
            int height = 0;
            for (Icon part : fParts) {
                height = Math.max(height, part.getIconHeight());
            }
            return height;
        }
    }
}
