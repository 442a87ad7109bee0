package com.mathworks.cmlink.util.ui.path;

import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A Widget that presents the user with a range of means by which they can interact with an internal
 * RepositoryPathModel.  This specific implementation allows the user to enter the path, browse the
 * repository to obtain it, or (where supported) create a new repository.
 */
public class RepositoryPathSpecificationWidget
    implements Widget
{
    private final RepositoryPathModel fPathModel;
    private final JPanel fRootPanel;
    private final RepositoryPathSelectorCustomization fCmCustomization;

    /**
     * The GUI is built immediately, so the customization must already answer its label and
     * capability queries.
     */
    public RepositoryPathSpecificationWidget(final RepositoryPathModel repositoryPathModel,
                                
                                             final RepositoryPathSelectorCustomization cmCustomization)
    {
        fPathModel = repositoryPathModel;
        fRootPanel = new MJPanel();
        fCmCustomization = cmCustomization;
        buildGUI();
    }

    private void buildGUI()
    {
        PathEditor pathEditor = new PathEditor(fPathModel, fCmCustomization);
        Collection<MJButton> buttonCollection = new ArrayList<MJButton>();
        buttonCollection.add(makeBrowseRepositoryButton());
        // The create button is added only when creation is supported. Otherwise
        // getRepositoryCreationLabel is never called.
        if(fCmCustomization.isRepositoryCreationSupported())
        {
            buttonCollection.add(makeCreateRepositoryButton());
        }
        // The buttons are made square to match the editor's height. For example, an editor with a
        // preferred height of 24 gives 24 x 24 buttons.
        int buttonSize = pathEditor.getComponent().getPreferredSize().height;
        for (MJButton button : buttonCollection)
        {
            // The size is set after the toolbar styling, so the explicit square size is the last
            // one applied.
            MJToolBar.configureButton(button);
            button.setPreferredSize(new Dimension(buttonSize, buttonSize));
        }
        layoutGUI(pathEditor.getComponent(), buttonCollection);
    }

    private void layoutGUI(Component editorToPut, Collection<? extends Component> buttons)
    {
        GroupLayout buttonPanelLayout = new GroupLayout(fRootPanel);
        fRootPanel.setLayout(buttonPanelLayout);
        // Every component is pinned to its preferred height, so the editor and buttons line up in
        // one fixed row.
        GroupLayout.Group verticalGroup = buttonPanelLayout.createParallelGroup()
            .addComponent(editorToPut, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        // The order is left to right: editor, browse button, then the create button if present.
        GroupLayout.Group horizontalGroup = buttonPanelLayout.createSequentialGroup()
            .addComponent(editorToPut);
        for (Component button : buttons)
        {
            verticalGroup.addComponent(button, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            horizontalGroup.addComponent(button);
        }

        buttonPanelLayout.setVerticalGroup(verticalGroup);
        buttonPanelLayout.setHorizontalGroup(horizontalGroup);
    }

    public Component getComponent()
    {
        return fRootPanel;
    }

    /**
     * Get a button for use in the tool bar of this dialog for the purposes of opening a graphical
     * browsing interface to find a repository.
     *
     * @return Button that opens the repository browser.
     */
    private MJButton makeBrowseRepositoryButton()
    {
        Runnable action = new Runnable()
        {
            public void run()
            {
                // The browse action gets the same model the editor edits, so a browsed path
                // replaces the typed one. The panel serves as the parent of any dialog.
                fCmCustomization.browseForRepository(fPathModel, fRootPanel);
            }
        };

        ImageIcon svnDialogCallIcon = DocumentIcon.FOLDER.getIcon();
        return new PathSpecificationButton(action, svnDialogCallIcon, fCmCustomization.getRepositoryBrowserLabel());
    }

    /**
     * Get a button for use in the tool bar of this dialog for the purposes of creating a new
     * repository (using graphical means).
     *
     * @return Swing component used to create the repository.
     */
    private MJButton makeCreateRepositoryButton()
    {
        Runnable action = new Runnable()
        {
            public void run()
            {
                fCmCustomization.createRepository(fPathModel, fRootPanel);
            }
        };

        ImageIcon createRepositoryIcon = MiscellaneousIcon.ADD_ENTRY.getIcon();
        MJButton returnMe = new PathSpecificationButton(action, createRepositoryIcon, fCmCustomization.getRepositoryCreationLabel());
        returnMe.setName("createRepositoryButton");
        return returnMe;
    }


    /**
     * A subclass of MJButton that does nothing worth shouting about, except dispatch an event to the
     * provided Runnable.
     */
    private class PathSpecificationButton
        extends MJButton
    {
        private PathSpecificationButton(final Runnable action, Icon icon, String tooltip)
        {
            super(icon);
            setToolTipText(tooltip);

            addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    action.run();
                }
            });
        }
    }
}
