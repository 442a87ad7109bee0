/*
 * Card shown after a path passes validation: a dark green label naming the path above a supplied
 * view of that path. The label text is set from the broadcaster's result events and left unchanged
 * when a check fails.
 */
package com.mathworks.cmlink.util.ui.validation;

import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ValidatedPathPanel implements Widget {
    private static final Color DARK_GREEN = new Color(0, 155, 0);
    private final JPanel fRootPanel = new MJPanel();

    public ValidatedPathPanel(PathValidationBroadcaster pathValidationBroadcaster,
                              Widget validatedPathView) {
        final JLabel label = new MJLabel();
        label.setName("pathValidationStatusPanel.label");

        pathValidationBroadcaster.addListener(new AbstractPathValidationListener() {
            @Override
            public void pathValidated(boolean isValid, String path, String explanation) {
                // Failed results are ignored, since the widget displays this card only after a
                // success.
                if (isValid) {
                    label.setText(CMUtilResources.getString("ui.repoBrowser.validation.validPath", path));
                }
            }
        });

        label.setForeground(DARK_GREEN);
        // Horizontally both children fill the width with a minimum of 0; vertically the label is
        // fixed at its preferred height and the supplied view grows to take the remaining space.
        GroupLayout groupLayout = new GroupLayout(fRootPanel);
        fRootPanel.setLayout(groupLayout);

        // @formatter:off
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup()
                .addComponent(label, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                .addComponent(validatedPathView.getComponent(), 0,
                        GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
        );
        groupLayout.setVerticalGroup(
            groupLayout.createSequentialGroup()
                .addComponent(label, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(validatedPathView.getComponent(), 0,
                        GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
        );
        // @formatter:on
    }

    public Component getComponent() {
        return fRootPanel;
    }
}
