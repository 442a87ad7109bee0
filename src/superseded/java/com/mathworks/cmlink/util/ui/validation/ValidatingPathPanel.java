/*
 * Busy card shown while a path is being checked: a 32x32 busy indicator with a localized label
 * beneath it, centred in the available space. The indicator is started by the broadcaster's start
 * event and stopped by its finish event, so it runs only while a check is in progress.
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
        // The GroupLayout installed here replaces the BorderLayout the field was created with;
        // positions come from the groups built in layoutValidatingPanel.
        GroupLayout groupLayout = new GroupLayout(fRoot);
        fRoot.setLayout(groupLayout);

        final DisposableBusyAffordance busyAffordance =
                new DisposableBusyAffordance(BusyAffordance.AffordanceSize.SIZE_32x32);
        fRoot.add(busyAffordance.getComponent(), BorderLayout.CENTER);

        broadcaster.addListener(new PathValidationListener() {
            public void pathValidating(String path) {
                // Called synchronously from validate, before the background check starts.
                busyAffordance.start();
            }

            public void pathValidated(boolean isValid, String path, String explanation) {
                // Stopped on every result, valid or not.
                busyAffordance.stop();
            }
        });

        JLabel label = new MJLabel(CMUtilResources.getString("ui.repoBrowser.validation.validatingLabel"));
        layoutValidatingPanel(busyAffordance, label, groupLayout);
    }

    /**
     * Centres the indicator-and-label column: flexible gaps on both sides absorb spare width and
     * height, the label is centred under the indicator by its own pair of gaps, and indicator and
     * label are stacked with no gap between them.
     */
    private static void layoutValidatingPanel(DisposableBusyAffordance busyAffordance,
                                              JLabel label,
                                              GroupLayout groupLayout) {
        // The label's own text is centred across its width and pinned to its top edge.
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.TOP);

        // @formatter:off
        groupLayout.setHorizontalGroup(
                groupLayout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                        .addGroup(
                            groupLayout.createParallelGroup()
                                    .addComponent(busyAffordance.getComponent())
                                    .addGroup(
                                        groupLayout.createSequentialGroup()
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                                                .addComponent(label)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                                    )
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
        );
        groupLayout.setVerticalGroup(
                groupLayout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                        .addGroup(
                                groupLayout.createSequentialGroup()
                                        .addComponent(busyAffordance.getComponent())
                                        .addComponent(label)
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
        );
        // @formatter:on
    }

    public Component getComponent() {
        return fRoot;
    }
}
