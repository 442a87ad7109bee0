// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A flat toggle button that shows or hides the components given to it.
package com.mathworks.toolbox.cmlinkutils.widgets.layout;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

public class HidingButton {
    private final JButton fButton = new JButton();
    private final String fHiddenText;
    private final String fShownText;
    private final List<JComponent> fHideables = new ArrayList<JComponent>();
    private boolean fShowAdvanced = true;

    // The first text is shown while the components are hidden, the second while they are shown.
    public HidingButton(String hiddenText, String shownText) {
        fHiddenText = hiddenText;
        fShownText = shownText;
        fButton.setName("HidingButton");
        fButton.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        fButton.setContentAreaFilled(false);
        fButton.setFocusPainted(false);
        fButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        fButton.addActionListener(event -> setShowAdvanced(!fShowAdvanced));
        update();
    }

    public JComponent getComponent() {
        return fButton;
    }

    public void addHideable(JComponent component) {
        fHideables.add(component);
        component.setVisible(fShowAdvanced);
    }

    public void setShowAdvanced(boolean show) {
        fShowAdvanced = show;
        update();
    }

    public boolean isShowAdvanced() {
        return fShowAdvanced;
    }

    private void update() {
        fButton.setText(fShowAdvanced ? fShownText : fHiddenText);
        fButton.setIcon(UIManager.getIcon(fShowAdvanced ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
        for (JComponent hideable : fHideables) {
            hideable.setVisible(fShowAdvanced);
        }
        fButton.revalidate();
    }
}
