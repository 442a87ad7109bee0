/*
 * Builds a row holding a read-only text field with the selected repository URL and a Browse button
 * for picking a new one. Browsing writes the picked URL into the shared SelectedRepository model.
 * The field refreshes from the model's urlUpdated event rather than from the button, so any other
 * change to the model's URL or strategy also updates it. The field shows getURL(), the form
 * produced by the model's current specification strategy, not the raw URL.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ExceptionHandler;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class SVNKitRepositoryLocationSpecifierWidget implements ComponentBuilder
{
    private final JPanel fRoot;
    /**
     * These names are set on the button and the text field, so the components can be found by
     * their getName value.
     */
    public static final String BROWSE_NAME = "RepositoryBrowse";
    public static final String TEXT_FIELD_NAME = "RepositoryLabel";

    public SVNKitRepositoryLocationSpecifierWidget(final SelectedRepository repositoryModel, final InternalCMRepository internalRepository, final ExceptionHandler exceptionHandler)
    {
        final JComponent browseButton = createBrowseButton(repositoryModel, internalRepository, exceptionHandler);
        final JComponent locationLabel = createLocationLabel(repositoryModel);
        fRoot = new MJPanel();
        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        layout.setAutoCreateGaps(true);
        // The text field takes the remaining width, while the button stays at its preferred size
        // in both directions.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addComponent(locationLabel)
                .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(
            layout.createParallelGroup()
                .addComponent(locationLabel)
                .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
    }

    private static JComponent createLocationLabel(final SelectedRepository repositoryModel)
    {
        final JTextField label = new JTextField();
        label.setName(TEXT_FIELD_NAME);
        label.setEditable(false);
        setLabelText(label, repositoryModel);
        // Only URL changes matter to this field; revision changes are ignored.
        repositoryModel.add(new SelectedRepository.Listener()
        {
            @Override
            public void revisionUpdated()
            {
            }

            @Override
            public void urlUpdated()
            {
                setLabelText(label, repositoryModel);
            }
        });
        return label;
    }

    private static void setLabelText(JTextComponent textComponent, SelectedRepository repositoryModel)
    {
        String url = repositoryModel.getURL();
        textComponent.setText(url);
    }

    private static JComponent createBrowseButton(final SelectedRepository repositoryModel, final InternalCMRepository internalRepository, final ExceptionHandler exceptionHandler)
    {
        final JButton button = new MJButton("Browse");
        button.setName(BROWSE_NAME);
        button.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // The browse call starts from the raw URL, not the transformed output; a null
                    // raw URL is passed as an empty string.
                    String url = repositoryModel.getRawURL();
                    if(url == null)
                    {
                        url = "";
                    }
                    // The browse dialog is parented to the frame that contains the button.
                    String newURL = internalRepository.browseForRepositoryPath(url, JOptionPane.getFrameForComponent(button));
                    // A null result leaves the model unchanged.
                    if(newURL == null)
                    {
                        return;
                    }
                    // setURL also resets the revision to HEAD and the strategy to absolute, then
                    // fires urlUpdated, which refreshes the text field.
                    repositoryModel.setURL(newURL);
                }
                catch(ConfigurationManagementException cme)
                {
                    // Failures go to the exception handler tagged "SVN" instead of escaping from
                    // the listener.
                    exceptionHandler.handle(cme, "SVN");
                }
            }
        });
        return button;
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }
}
