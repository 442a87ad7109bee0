/*
 * Shows a BranchSelectionModel as a combo box. Choosing an item pushes it into the model through
 * setBranch, and each branchesChanged from the model replaces the combo box model and its selected
 * item on the event dispatch thread.
 */
package com.mathworks.cmlink.implementations.git.ui;

import com.mathworks.cmlink.implementations.git.branch.BranchPointer;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class BranchSelectorWidget implements ComponentBuilder {

    private final JComponent fRootComponent;
    private final BranchSelectionModel fBranchSelectionModel;
    private final JComboBox<BranchPointer> fSelector;
    public static final String NAME = "BranchSelectorWidget";

    public BranchSelectorWidget(final BranchSelectionModel branchSelectionModel) {
        fBranchSelectionModel = branchSelectionModel;
        fSelector = new MJComboBox();
        fSelector.setName(NAME);
        handleSelectionEvents();
        fRootComponent = fSelector;
    }

    private void handleSelectionEvents() {
        fSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Every action event from the combo box is forwarded; a null item becomes a null
                // selection in the model.
                fBranchSelectionModel.setBranch((BranchPointer) fSelector.getSelectedItem());
            }
        });
        fBranchSelectionModel.add(new BranchSelectionModel.AbstractSelectionListener() {
            @Override
            public void branchesChanged(
                    final Collection<BranchPointer> branchPointers,
                    final BranchPointer selectedBranch) {
                // The collection is copied on the calling thread before the hand-off to the event
                // dispatch thread. Later changes to the model's live list therefore do not reach
                // the queued update.
                final Vector<BranchPointer> branchPointerVector = new Vector<>(branchPointers);
                MJUtilities.runOnEventDispatchThread(new Runnable() {

                    @Override
                    public void run() {
                        fSelector.setModel(new DefaultComboBoxModel<>(branchPointerVector));
                        fSelector.setSelectedItem(selectedBranch);
                    }
                });
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return fRootComponent;
    }
}
