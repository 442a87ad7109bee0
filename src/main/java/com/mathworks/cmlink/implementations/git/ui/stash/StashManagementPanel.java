/*
 * Builds the body of the stash dialog as one column: an overview description, a create-stash
 * title, an action description, a button that stashes the current changes, a title for the stash
 * list, and a table of stashes. The button and the table get the same executor from GitExecutor,
 * so the Git work both of them start is handed to one executor. GroupLayout stacks the six
 * components vertically. The two descriptions stretch to the panel's width, and the table is the
 * only component not pinned to its preferred height. Disposing the panel releases nothing.
 */
package com.mathworks.cmlink.implementations.git.ui.stash;

import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.stash.StashManager;
import com.mathworks.cmlink.implementations.git.task.GitExecutor;
import com.mathworks.cmlink.implementations.git.ui.BranchManagementPanel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;

import java.util.concurrent.ExecutorService;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class StashManagementPanel implements DisposableComponent {
    /**
     * Set once in the constructor and returned by getComponent; the dialog places it in its
     * centre.
     */
    private JComponent fRoot;
        
    public StashManagementPanel(final StashManager stashManager, final GitActionSet actionUtilities) {
        final JPanel mainPanel = new MJPanel();
        // A fixed component name, so the panel can be found by name.
        mainPanel.setName("StashManagementPanel");
        
        // GroupLayout must be given its container when it is built and must also be installed as
        // that container's layout manager; both point to mainPanel here.
        final GroupLayout layout = new GroupLayout(mainPanel);
        mainPanel.setLayout(layout);
        fRoot = mainPanel;

        // A shared instance rather than a new executor per panel, so the button and the table use
        // the same one.
        final ExecutorService serialExecutor = GitExecutor.getInstance();
        final StashChangesButton stashChangesButton =
                new StashChangesButton(stashManager, actionUtilities, serialExecutor);
        // Built through its factory with the same action set and executor as the button.
        final StashesViewer stashTable = StashesViewer.newInstance(stashManager, actionUtilities, serialExecutor);

        
        final JComponent stashActionTitle = BranchManagementPanel.createTitleLabel(
                GitResources.getString("ui.stash.createStash.title"));
        // The overview text goes at the very top, above the create-stash title.
        final JTextArea stashActionDescriptionPanel = createDescription("ui.stash.overview.description");
        final JComponent stashesTitle = BranchManagementPanel.createTitleLabel(
                GitResources.getString("ui.stash.changesList.title"));
        // stashList holds description text read from ui.stash.action.description; the stash
        // entries themselves are shown by stashTable.
        final JTextArea stashList = createDescription("ui.stash.action.description");

        
        // Automatic gaps between components and at the container's edges mean no padding has to be
        // set by hand.
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        
        // A parallel horizontal group puts every component in a single column. The descriptions
        // get a minimum of 0, their preferred width, and a maximum of Integer.MAX_VALUE, so they
        // can shrink to nothing or fill the full width while the wrapped text reflows; the other
        // components keep their own size bounds.
        layout.setHorizontalGroup(layout.createParallelGroup().addComponent(stashActionDescriptionPanel, 
                                                                            0, 
                                                                            GroupLayout.PREFERRED_SIZE, 
                                                                            Integer.MAX_VALUE)
                                                              .addComponent(stashActionTitle)
                                                              .addComponent(stashList, 
                                                                            0, 
                                                                            GroupLayout.PREFERRED_SIZE, 
                                                                            Integer.MAX_VALUE)
                                                              .addComponent(stashChangesButton)
                                                              .addComponent(stashesTitle)
                                                              .addComponent(stashTable.getComponent()));
        
        // Top-to-bottom order is: overview description, create title, action description, button,
        // an unrelated-sized gap, list title, table. The first five and the list title have
        // minimum, preferred and maximum all set to their preferred height, so any extra or
        // missing height goes to the table, which is added with its own size bounds.
        layout.setVerticalGroup(layout.createSequentialGroup().addComponent(stashActionDescriptionPanel, 
                                                                            GroupLayout.PREFERRED_SIZE, 
                                                                            GroupLayout.PREFERRED_SIZE,
                                                                            GroupLayout.PREFERRED_SIZE)
                                                              .addComponent(stashActionTitle, 
                                                                            GroupLayout.PREFERRED_SIZE, 
                                                                            GroupLayout.PREFERRED_SIZE,
                                                                            GroupLayout.PREFERRED_SIZE)
                                                              .addComponent(stashList, 
                                                                            GroupLayout.PREFERRED_SIZE, 
                                                                            GroupLayout.PREFERRED_SIZE,
                                                                            GroupLayout.PREFERRED_SIZE)
                                                              .addComponent(stashChangesButton, 
                                                                            GroupLayout.PREFERRED_SIZE, 
                                                                            GroupLayout.PREFERRED_SIZE,
                                                                            GroupLayout.PREFERRED_SIZE)
                                                              .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                              .addComponent(stashesTitle, 
                                                                            GroupLayout.PREFERRED_SIZE, 
                                                                            GroupLayout.PREFERRED_SIZE, 
                                                                            GroupLayout.PREFERRED_SIZE)
                                                              .addComponent(stashTable.getComponent()));

    
    }
    
    /**
     * Makes a read-only text area that wraps at word boundaries, used as a multi-line label;
     * turning off opacity lets the panel background show through.
     */
    private static JTextArea createDescription(String resourceKey) {
        JTextArea description = new MJTextArea(GitResources.getString(resourceKey));
        description.setEditable(false);
        description.setOpaque(false);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        return description;
    }

    @Override
    public void dispose() {
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

}
