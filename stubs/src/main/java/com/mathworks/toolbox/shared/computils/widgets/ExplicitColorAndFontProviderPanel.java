// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// A panel that sets its colours and font explicitly from the look and feel, so children that inherit them agree.
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJPanel;

import javax.swing.UIManager;

public class ExplicitColorAndFontProviderPanel extends MJPanel {
    public ExplicitColorAndFontProviderPanel() {
        applyLookAndFeel();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        applyLookAndFeel();
    }

    private void applyLookAndFeel() {
        setBackground(UIManager.getColor("Panel.background"));
        setForeground(UIManager.getColor("Label.foreground"));
        setFont(UIManager.getFont("Label.font"));
    }
}
