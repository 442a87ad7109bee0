/*
 * Shows the target revision of the selected repository in a read-only text field, next to a button
 * that opens RepositoryRevisionSelectorDialog to change it. Pressing the button fetches the
 * revision list for the raw repository URL on the CMExecutorService executor. It then returns to
 * the Swing event thread with invokeLater to show the dialog. A confirmed choice is written to
 * SelectedRepository, whose revisionUpdated event refreshes the text field. newInstance registers
 * that listener after construction; the constructor alone only sets the initial text, so an
 * instance made directly does not follow later changes.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.implementations.svncore.SVNCoreFileLocation;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.BuiltInSVNRepository;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class SelectedRevisionWidget implements ComponentBuilder
{
    private final JPanel fRoot;
    private final InternalCMAdapter fCMAdapter;
    private final SelectedRepository fSelectedRepository;
    private final BuiltInSVNRepository fBuiltInSVNRepository;
    private final ApplicationInteractor fApplicationInteractor;
    /**
     * Refreshes the text field on revisionUpdated; URL changes are ignored here.
     */
    private final SelectedRepository.Listener fUpdateListener;
    private final JTextComponent fSelectedRevisionLabel;
    public static final String SELECT_NAME = "SelectRevisionButton";

    public SelectedRevisionWidget(SelectedRepository selectedRepository, BuiltInSVNRepository builtInSVNRepository, ApplicationInteractor applicationInteractor, InternalCMAdapter CMAdapter)
    {
        fCMAdapter = CMAdapter;
        fSelectedRepository = selectedRepository;
        fBuiltInSVNRepository = builtInSVNRepository;
        fApplicationInteractor = applicationInteractor;
        fRoot = new MJPanel();
        fUpdateListener = new SelectedRepository.Listener()
        {
            @Override
            public void revisionUpdated()
            {
                update();
            }

            @Override
            public void urlUpdated()
            {
            }
        };
        // Created before the update() call at the end of the constructor, which writes into it.
        fSelectedRevisionLabel = createRevisionLabel();
        final JComponent selectRevisionButton = createChooseButton();
        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addComponent(fSelectedRevisionLabel)
                .addComponent(selectRevisionButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(
            layout.createParallelGroup()
                .addComponent(fSelectedRevisionLabel)
                .addComponent(selectRevisionButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        update();
    }

    private static JTextComponent createRevisionLabel()
    {
        JTextField component = new JTextField();
        component.setEditable(false);
        return component;
    }

    private JComponent createChooseButton()
    {
        JButton button = new MJButton(SVNResources.getString("svnprop.ui.external.repository.selectRevision.button"));
        button.setName(SELECT_NAME);
        button.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The repository query runs on the executor, so the action listener returns
                // without waiting for it.
                CMExecutorService.getExecutor().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Uses the raw URL, not the transformed output URL returned by getURL.
                            final Collection<Revision> revisions = fBuiltInSVNRepository.getRevisionsFor(new SVNCoreFileLocation(fSelectedRepository.getRawURL(), true));
                            // The dialog is a Swing component, so it is created and shown back on
                            // the event thread.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    SelectedTargetRevision userSelectedRevision = RepositoryRevisionSelectorDialog.getUserSelectedRevision(revisions, fSelectedRepository, fApplicationInteractor, fCMAdapter);
                                    // A null result means the user did not confirm, and the
                                    // current selection is kept.
                                    if(userSelectedRevision != null)
                                    {
                                        fSelectedRepository.setSelectedRevision(userSelectedRevision);
                                    }
                                }
                            });
                        }
                        catch(ConfigurationManagementException e)
                        {
                            // Fetch failures go to the application's exception handler tagged
                            // "SVN", and no dialog is shown.
                            fApplicationInteractor.getExceptionHandler().handle(e, "SVN");
                        }
                    }
                });
            }
        });
        return button;
    }

    private void update()
    {
        final SelectedTargetRevision revision = fSelectedRepository.getSelectedRevision();
        // HEAD is shown as the literal text "HEAD"; a specific revision is shown by its string
        // representation.
        fSelectedRevisionLabel.setText(revision.isLatest() ? "HEAD" : revision.getSpecificRevision().getStringRepresentation());
    }

    public static SelectedRevisionWidget newInstance(SelectedRepository selectedRepository, BuiltInSVNRepository builtInSVNRepository, ApplicationInteractor applicationInteractor, InternalCMAdapter cmAdapter)
    {
        SelectedRevisionWidget selectedRevisionWidget = new SelectedRevisionWidget(selectedRepository, builtInSVNRepository, applicationInteractor, cmAdapter);
        // Registered only here, after the constructor has finished.
        selectedRepository.add(selectedRevisionWidget.fUpdateListener);
        return selectedRevisionWidget;
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }
}
