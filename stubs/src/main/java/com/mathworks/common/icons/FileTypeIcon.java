// Stand-in for MATLAB's com.mathworks.common.icons library: file-type icons.
package com.mathworks.common.icons;

import java.awt.Graphics2D;
import java.util.function.Consumer;

import javax.swing.ImageIcon;

public enum FileTypeIcon {
    GENERIC(IconPainter::document);

    private final Consumer<Graphics2D> fPainter;
    private ImageIcon fIcon;

    FileTypeIcon(Consumer<Graphics2D> painter) {
        fPainter = painter;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconPainter.paint(fPainter);
        }
        return fIcon;
    }
}
