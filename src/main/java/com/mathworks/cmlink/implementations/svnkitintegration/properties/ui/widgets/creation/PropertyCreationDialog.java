/*
 * Modal dialog that asks for a new property name and returns it as an SVNPropertyEntry with an
 * empty value. getEntry centres the dialog on the parent's root window, shows it and blocks. The
 * OK and Cancel actions store the result in fProperty and hide the dialog, which lets getEntry
 * return that result.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.creation;

import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEntry;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class PropertyCreationDialog extends MJDialog {
    /**
     * Result that getEntry reads after the modal dialog closes. OK sets it, and Cancel resets it
     * to null.
     */
    private volatile SVNPropertyEntry fProperty = null;
    private final JTextComponent fNameField;
    private final Component fParent;

    private static final String NAME = "SVN PROPERTY CREATION DIALOG";
    public static final String NAME_SPECIFIER_NAME = "NAME SPECIFIER";

    public PropertyCreationDialog(Component parent) {
        // A non-null window ancestor of parent must be a Dialog, or this cast throws
        // ClassCastException.
        super((Dialog)SwingUtilities.getWindowAncestor(parent));
        fParent = parent;
        setName(NAME);
        setModal(true);
        setTitle(SVNResources.getString("svnprop.ui.create.title"));
        JLabel nameLabel = new MJLabel(SVNResources.getString("svnprop.ui.name"));
        setLayout(new BorderLayout());
        JPanel dialogRoot = new MJPanel();
        GroupLayout layout = new GroupLayout(dialogRoot);
        dialogRoot.setLayout(layout);

        fNameField = new MJTextField();
        fNameField.setName(NAME_SPECIFIER_NAME);
        // OK and Cancel are passed in as Runnables, and each one ends by hiding the dialog.
        OkCancelPanel okCancelPanel = new OkCancelPanel(new OkAction(), new CancelAction());

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        .addGroup(layout.createSequentialGroup()
                        .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(fNameField))
                        .addComponent(okCancelPanel.getComponent())
        );

        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup()
                                .addComponent(nameLabel)
                                .addComponent(fNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(okCancelPanel.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        add(dialogRoot, BorderLayout.CENTER);
        // pack sets the height from the layout. The width is then changed to 600 scaled pixels
        // while the packed height is kept.
        pack();

        setSize(new Dimension(ResolutionUtils.scaleSize(600), getSize().height));
    }

    public class OkAction implements Runnable {
        public void run() {
            // The typed name is used as entered, with no trimming or check, so an empty field
            // gives an entry with an empty name. The value always starts empty.
            fProperty = new SVNPropertyEntry(fNameField.getText(), "");
            setVisible(false);
        }
    }

    public class CancelAction implements Runnable {
        public void run() {
            // A null result tells the caller of getEntry that nothing should be created.
            fProperty = null;
            setVisible(false);
        }
    }

    public SVNPropertyEntry getEntry() {
        // setVisible(true) blocks because the dialog is modal, so fProperty is read only after OK
        // or Cancel hides the dialog. If the window is closed any other way, the last stored
        // result is returned, which is null before any OK.
        setLocationRelativeTo(SwingUtilities.getRoot(fParent));
        setVisible(true);
        return fProperty;
    }
}
