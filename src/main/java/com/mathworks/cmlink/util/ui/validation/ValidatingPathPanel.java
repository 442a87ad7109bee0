/*
 * Shows the in-progress state of a path check: a 32x32 busy animation with a validating label
 * beneath it, centred in the panel. The broadcaster drives the animation, starting it when a check
 * begins and stopping it when any result arrives, valid or not. The constructor installs a
 * GroupLayout on the root, registers the listener and then builds the layout groups, so the panel
 * is complete when construction returns.
 */
package com.mathworks.cmlink.util.ui.validation;

import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class ValidatingPathPanel implements Widget {
    private final JComponent fRoot = new MJPanel(new BorderLayout());

    public ValidatingPathPanel(PathValidationBroadcaster broadcaster) {
        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        // The scaled 32x32 size keeps the animation in step with display scaling.
        final DisposableBusyAffordance busyAffordance = new DisposableBusyAffordance(BusyAffordance.AffordanceSize.SIZE_32x32_SCALED);
        fRoot.add(busyAffordance.getComponent(), BorderLayout.CENTER);
        // Both callbacks are implemented. A validating event starts the animation, and every
        // result, valid or invalid, stops it, so each new check starts it again.
        broadcaster.addListener(new PathValidationListener() {
            public void pathValidating(String rawPath) {
                busyAffordance.start();
            }

            public void pathValidated(boolean isValid, String rawPathValidated, String validationMessage) {
                busyAffordance.stop();
            }
        });
        layoutValidatingPanel(busyAffordance, new MJLabel(CMUtilResources.getString("ui.repoBrowser.validation.validatingLabel")), layout);
    }


    /**
     * Centres the animation and label in both directions with stretchable gaps. Each preferred gap
     * can grow from its default size up to Integer.MAX_VALUE, so the gaps around the content
     * absorb the spare space and the components keep their own sizes.
     */
    private static void layoutValidatingPanel(DisposableBusyAffordance busyAffordance, JLabel validatingLabel, GroupLayout layout) {
        // Centre alignment keeps the text centred within its own bounds, and top alignment keeps
        // it against the animation above if the label gets extra height.
        validatingLabel.setHorizontalAlignment(SwingConstants.CENTER);
        validatingLabel.setVerticalAlignment(SwingConstants.TOP);
        // Horizontally: a gap, then a column holding the animation and a row in which gaps on both
        // sides centre the label under it, then a closing gap.
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                        .addGroup(layout.createParallelGroup()
                                .addComponent(busyAffordance.getComponent())
                                .addGroup(layout.createSequentialGroup()
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                                        .addComponent(validatingLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE))
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
        );
        // Vertically: a gap, the animation directly above the label, then a gap, so the pair sits
        // in the middle of the panel's height.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(busyAffordance.getComponent())
                                .addComponent(validatingLabel)
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
        );
    }

    public Component getComponent() {
        return fRoot;
    }
}
