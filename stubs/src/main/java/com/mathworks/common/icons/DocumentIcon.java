// Stand-in for MATLAB's com.mathworks.common.icons library: document icons.
package com.mathworks.common.icons;

import java.awt.Graphics2D;
import java.util.function.Consumer;

import javax.swing.ImageIcon;

public enum DocumentIcon {
    DOCUMENT_NON_MAC(IconPainter::document),
    FOLDER(IconPainter::folder);

    private final Consumer<Graphics2D> fPainter;
    private ImageIcon fIcon;

    DocumentIcon(Consumer<Graphics2D> painter) {
        fPainter = painter;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconPainter.paint(fPainter);
        }
        return fIcon;
    }
}
