/*
 * Wraps a piece of advisory text in a read-only, word-wrapped text area inside a panel, so it
 * reads like a multi-line label.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.shared.computils.widgets.ExplicitColorAndFontProviderPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class AdviceLabel implements ComponentBuilder {
    private final JComponent fRoot;

    public AdviceLabel(String text) {
        final JTextArea textArea = new MJTextArea();
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // The text area is made transparent so the panel's background shows through.
        textArea.setOpaque(false);
        textArea.setText(text);
        
        final MJPanel panel = new ExplicitColorAndFontProviderPanel();
        panel.setLayout(new BorderLayout());
        panel.add(textArea, BorderLayout.CENTER);
        fRoot = panel;
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

}
