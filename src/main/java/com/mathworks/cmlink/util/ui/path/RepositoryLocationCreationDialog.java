/*
 * Dialog that gathers the inputs a repository location creator needs, creates the location in the
 * background and puts the resulting specifier into the shared path model. The input form and the
 * Create button both work from one input data model, and Create is enabled only while no input is
 * empty. Pressing Create disables it and runs creation on the shared executor. Back on the event
 * thread, success sets the path and closes the dialog. After an error dialog, the button is
 * re-enabled according to the current inputs.
 */
package com.mathworks.cmlink.util.ui.path;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.cmlink.creation.ui.data.InputDataForm;
import com.mathworks.cmlink.creation.ui.data.InputDataModel;
import com.mathworks.cmlink.creation.ui.data.InputDataModelUtil;
import com.mathworks.cmlink.creation.ui.data.LocationCreatorInputDataModel;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.dialog.CMLinkDialog;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionDialog;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class RepositoryLocationCreationDialog extends CMLinkDialog
{
    /**
     * A 600-unit width scaled for screen resolution; the height comes from the packed layout.
     */
    private static final int WIDTH = ResolutionUtils.scaleSize(600);
    private final LocationCreatorInputDataModel fInputDataModel;
    private final RepositoryLocationCreator fRepositoryLocationCreator;
    private final RepositoryPathModel fPathModel;
    private final JComponent fCreateButton;

    public RepositoryLocationCreationDialog(final JComponent parent, final RepositoryLocationCreator repositoryCreator,
                                            RepositoryPathModel model)
    {
        // The creator's name is used as the dialog title.
        super(repositoryCreator.getName(), parent);
        this.setName("RepositoryCreationDialog");

        fRepositoryLocationCreator = repositoryCreator;
        // Wraps the creator so the form can edit its inputs; the same model decides whether Create
        // is enabled.
        fInputDataModel = new LocationCreatorInputDataModel(fRepositoryLocationCreator);
        fPathModel = model;

        InputDataForm form = new InputDataForm(fInputDataModel);
        fCreateButton = makeCreateButton();
        JComponent cancelButton = makeCancelButton();

        JPanel panel = new MJPanel();
        panel.setName("RepositoryCreationForm");
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // Horizontally the form spans the full width, and the buttons are pushed to the right by a
        // gap that can grow without limit.
        layout.setHorizontalGroup(layout.createParallelGroup()
            .addComponent(form.getComponent())
            .addGroup(layout.createSequentialGroup()
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                .addComponent(fCreateButton)
                .addComponent(cancelButton)
            )
        );

        // Vertically the form sits above one row of buttons, which are centred against each other.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(form.getComponent())
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(fCreateButton)
                .addComponent(cancelButton)
            )
        );

        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.CENTER);
        // Packs first to get the natural height, then fixes the width at WIDTH while keeping that
        // height.
        pack();
        setSize(new Dimension(WIDTH, getSize().height));
    }

    private JComponent makeCancelButton()
    {
        JButton cancel = new MJButton(CMUtilResources.getString("ui.button.cancel"));
        cancel.setName("RepositoryCancelButton");
        cancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });
        return cancel;
    }

    private JComponent makeCreateButton()
    {
        final JButton createButton = new MJButton(CMUtilResources.getString("ui.button.create"));
        createButton.setName("RepositoryCreateButton");
        createButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                create();
            }
        });

        // Re-checked on every data change, and once straight away below, so the button starts
        // disabled if any input is empty.
        fInputDataModel.addListener(new InputDataModel.Listener()
        {
            @Override
            public void dataChanged(InputData<?> inputData, Object source)
            {
                createButton.setEnabled(!InputDataModelUtil.hasEmptyData(fInputDataModel));
            }
        });
        createButton.setEnabled(!InputDataModelUtil.hasEmptyData(fInputDataModel));

        return createButton;
    }

    private void create()
    {
        // Disabled while work runs, so another click cannot start a second creation.
        fCreateButton.setEnabled(false);

        CMExecutorService.getExecutor().submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final RepositoryLocation repositoryLocation = fRepositoryLocationCreator.create();
                    // The path update and the closing of the dialog both happen on the event
                    // thread.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            fPathModel.setPath(repositoryLocation.getSourceControlSpecifier());
                            setVisible(false);
                            close();
                        }
                    });
                }
                catch(ConfigurationManagementException e)
                {
                    // The error dialog is shown from the worker thread; only the button state
                    // change goes back to the event thread.
                    new ExceptionDialog(e).show();
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Re-enabled only if every input is still filled, so the user can
                            // retry after an error.
                            fCreateButton.setEnabled(!InputDataModelUtil.hasEmptyData(fInputDataModel));
                        }
                    });
                }
            }
        });
    }

    private void cancel()
    {
        close();
    }

    /**
     * Shared end point for Cancel and for successful creation: hides the dialog, then disposes it
     * to release its window resources.
     */
    private void close()
    {
        setVisible(false);
        dispose();
    }
}
