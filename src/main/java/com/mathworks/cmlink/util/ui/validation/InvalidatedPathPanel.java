/*
 * Shows the failure state of a path check: a warning label above a scrolling, read-only text area
 * that displays the failure message from the broadcaster. Only the listener sets the text, so it
 * starts empty and keeps the last failure message after later successful checks. getComponent
 * returns the root panel that the layout fills.
 */
package com.mathworks.cmlink.util.ui.validation;

import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.cmlink.util.ui.icon.CmlinkIcons;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class InvalidatedPathPanel implements Widget {
    private final JComponent fRoot = new MJPanel(new BorderLayout());

    public InvalidatedPathPanel(PathValidationBroadcaster broadcaster) {
        // Fixed heading text with the validation-failed icon; neither changes after construction.
        final JLabel iconLabel = new MJLabel(CMUtilResources.getString("ui.repoBrowser.validation.invalidPath"));
        iconLabel.setIcon(CmlinkIcons.getValidationFailedIcon());
        // The text area is read-only and transparent, and it wraps at word boundaries, so long
        // messages flow over several lines and the panel background shows through.
        final JTextArea textView = new MJTextArea();
        textView.setOpaque(false);
        textView.setEditable(false);
        textView.setLineWrap(true);
        textView.setWrapStyleWord(true);
        textView.setName("pathValidationStatusPanel.label");
        textView.setOpaque(false);
        final JScrollPane scrollPane = new MJScrollPane(textView);
        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        layout.setAutoCreateGaps(true);
        // Horizontally, both children can shrink to zero or grow without limit, so they follow the
        // panel's width.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(iconLabel, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                .addComponent(scrollPane, 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE));
        // Vertically, the label stays at its preferred height and the scroll pane takes all
        // remaining height.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(scrollPane, 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE));
        fRoot.add(iconLabel, BorderLayout.NORTH);
        fRoot.add(scrollPane, BorderLayout.CENTER);
        // The empty border leaves the message unframed beneath the label.
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        broadcaster.addListener(new AbstractPathValidationListener() {
            @Override
            public void pathValidated(boolean isValid, String rawPathValidated, String validationMessage) {
                // Valid results leave the text unchanged.
                if (!isValid) {
                    textView.setText(validationMessage);
                }
            }
        });
    }

    public Component getComponent() {
        return fRoot;
    }
}
