/*
 * Shows the success state of a path check: a label with the validated icon stacked above a browser
 * panel supplied by the caller. The label has no text until the broadcaster reports a valid path,
 * and then it shows a fixed success message. Invalid results leave the label as it was.
 */
package com.mathworks.cmlink.util.ui.validation;

import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.cmlink.util.ui.icon.CmlinkIcons;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ValidatedPathPanel implements Widget {
    private final JPanel fRootPanel = new MJPanel();

    public ValidatedPathPanel(PathValidationBroadcaster broadcaster, Widget browserPanel) {
        JLabel iconLabel = new MJLabel();
        iconLabel.setName("pathValidationStatusPanel.label");
        broadcaster.addListener(new AbstractPathValidationListener() {
            @Override
            public void pathValidated(boolean isValid, String rawPath, String validationMessage) {
                if (isValid) {
                    iconLabel.setText(CMUtilResources.getString("ui.repoBrowser.validation.validPath"));
                }
            }
        });
        // The icon is set once at construction and shows even before any text arrives.
        iconLabel.setIcon(CmlinkIcons.getValidatedIcon());
        GroupLayout layout = new GroupLayout(fRootPanel);
        layout.setAutoCreateGaps(true);
        fRootPanel.setLayout(layout);
        // Both the label and the browser panel stretch to the panel's width.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(iconLabel, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                .addComponent(browserPanel.getComponent(), 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE));
        // Vertically, the label keeps its preferred height and the browser panel takes the rest,
        // so the browser grows with the window.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(browserPanel.getComponent(), 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE));
    }

    public Component getComponent() {
        return fRootPanel;
    }
}
