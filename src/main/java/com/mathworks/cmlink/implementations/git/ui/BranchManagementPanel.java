/*
 * Builds the Git branch management view: a section showing the current branch, the HEAD commit and
 * its controls, a repository browser, and a branch-creation form behind a hiding button. The
 * constructor gives the browser and the creation widget the same tag manager, refreshes the
 * browser once, and then lays everything out in one GroupLayout column inside fRoot. Every widget
 * that does background work gets the same Executor. Git errors from all widgets go to one
 * exception handler that is anchored on fRoot.
 */
package com.mathworks.cmlink.implementations.git.ui;

import com.mathworks.cmlink.implementations.git.branch.EventBroadcastingBranchManager;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProvider;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.tag.BasicTagManager;
import com.mathworks.cmlink.implementations.git.tag.EventBroadcastingTagManager;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.layout.HidingButton;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.util.concurrent.Executor;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class BranchManagementPanel implements ComponentBuilder {

    /**
     * Outer container returned by getComponent. It is created by its field initializer before the
     * constructor body runs, so the exception handler and the head controls can be anchored to it.
     */
    private final JPanel fRoot = new MJPanel(new BorderLayout());
    private static final String NAME = "BranchManagementPanel";
    private final EventBroadcastingBranchManager fBranchManager;
    private final HeadCommitInformationProvider fHeadInfo;
    private final GitRepositoryBrowser fGitRepositoryBrowser;
    private final BranchCreationWidget fBranchCreationWidget;
    private final GitActionSet fGitActionSet;
    private final GitExceptionHandler fExceptionHandler;
    /**
     * Base vertical spacing, scaled for the screen resolution. The layout uses it once before the
     * branch viewer title and doubled before the creation button.
     */
    private static int SECTION_GAP = ResolutionUtils.scaleSize(5);
    private final Executor fExecutor;

    public BranchManagementPanel(
            GitActionSet gitActionSet,
            EventBroadcastingBranchManager branchManager,
            Executor executor)
    {
        fExecutor = executor;
        fGitActionSet = gitActionSet;
        // The handler is created for fRoot, and every child widget built below receives this same
        // handler instance.
        fExceptionHandler = gitActionSet.provideExceptionHandler(fRoot);
        fHeadInfo = gitActionSet.getHeadChangeBroadcaster();
        fBranchManager = branchManager;

        // A single event-broadcasting tag manager over the repository's Git object is handed to
        // both the browser and the creation widget, so both work through the same instance and its
        // listeners.
        EventBroadcastingTagManager eventBroadcastingTagManager = new EventBroadcastingTagManager(
                new BasicTagManager(fGitActionSet.getGit()));
        fGitRepositoryBrowser = new GitRepositoryBrowser(
                fGitActionSet,
                fBranchManager,
                eventBroadcastingTagManager,
                fExceptionHandler,
                executor);
        fBranchCreationWidget = new BranchCreationWidget(
                fGitRepositoryBrowser,
                fBranchManager,
                eventBroadcastingTagManager,
                fExceptionHandler, executor);
        // Loads the browser's content once during construction. A failure is passed to the handler
        // instead of being thrown, so the panel is still assembled even when this load fails.
        try {
            fGitRepositoryBrowser.refresh();
        } catch (GitException e) {
            fExceptionHandler.handle(e);
        }
        fRoot.add(buildMainPanel(), BorderLayout.CENTER);
        fRoot.setName(NAME);
    }

    /**
     * Delegates to the inner builder. Its instance initializer reads fBranchManager, fHeadInfo,
     * fGitRepositoryBrowser and fBranchCreationWidget, so it must run only after the constructor
     * has assigned them.
     */
    private JComponent buildMainPanel() {
        return new BranchManagementControls().getComponent();
    }

    private class BranchManagementControls implements ComponentBuilder {

        private final JComponent fRootPanel;

        {
            // Builds all sections for each new instance. GroupLayout with automatic gaps keeps the
            // section titles at the left edge and indents each section's content under its title.
            JPanel panel = new MJPanel();
            fRootPanel = panel;
            GroupLayout lineUpLayout = new GroupLayout(panel);
            lineUpLayout.setAutoCreateGaps(true);
            lineUpLayout.setAutoCreateContainerGaps(true);
            panel.setLayout(lineUpLayout);
            final CurrentBranchWidget currentBranchLabel =
                    CurrentBranchWidget.create(fBranchManager, fGitActionSet, fExceptionHandler);
            final HeadView head = HeadView.create(fHeadInfo, fExceptionHandler);
            final BranchHeadControls controls = new BranchHeadControls(fGitActionSet, fRoot, fExecutor);
            JComponent currentBranchText = createTitleLabel(
                    GitResources.getString("ui.branchManagement.section.currentBranch"));
            String branchCreationText = GitResources.getString("ui.branchManagement.section.branchCreation");

            JComponent branchViewText = createTitleLabel(
                    GitResources.getString("ui.branchManagement.section.branchViewer"));
            // The button gets two HTML labels with the same bold text, the second one
            // left-aligned. The creation widget is registered as its hideable component, and the
            // button starts with advanced display switched off.
            HidingButton createNewBranchButton = new HidingButton(
                    "<html><b>" + branchCreationText + "</b></html>",
                    "<html><b  align=\"left\">" + branchCreationText + "</b></html>");
            final JComponent branchCreationComponent = fBranchCreationWidget.getComponent();
            createNewBranchButton.addHideable(branchCreationComponent);
            createNewBranchButton.setShowAdvanced(false);
            // Indent for section content, set to a quarter of the title's preferred height. For
            // example, a title 20 pixels tall gives a 5 pixel indent, which is applied to the
            // current-branch, browser and creation sections.
            final int currBranchDisp = currentBranchText.getPreferredSize().height / 4;
            // Horizontally, titles and the creation button sit flush left. In the head row, the
            // head view can shrink to zero or grow, a stretchable unrelated-size gap follows it,
            // and the controls keep their preferred width at the right.
            lineUpLayout.setHorizontalGroup(
                    lineUpLayout.createParallelGroup()
                            .addComponent(currentBranchText)
                            .addGroup(
                                    lineUpLayout.createSequentialGroup()
                                            .addGap(currBranchDisp)
                                            .addGroup(lineUpLayout.createParallelGroup()
                                                    .addComponent(currentBranchLabel.getComponent())
                                                    .addGroup(
                                                            lineUpLayout.createSequentialGroup()
                                                                    .addComponent(head.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                                                                    .addComponent(
                                                                            controls.getComponent(), 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)))).addComponent(branchViewText)
                            .addGroup(
                                    lineUpLayout.createSequentialGroup().addGap(currBranchDisp)
                                            .addComponent(fGitRepositoryBrowser.getComponent()))
                            .addComponent(createNewBranchButton.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGroup(
                                    lineUpLayout.createSequentialGroup().addGap(currBranchDisp)
                                            .addComponent(fBranchCreationWidget.getComponent())));
            // Vertically the sections stack in order: title, branch label, the head view beside
            // its controls, a gap, the viewer title, the browser, a double gap, then the button
            // and the form. Only the head view and the browser are added without fixed preferred
            // heights.
            lineUpLayout.setVerticalGroup(
                    lineUpLayout.createSequentialGroup()
                            .addComponent(currentBranchText, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(currentBranchLabel.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGroup(
                                    lineUpLayout.createParallelGroup()
                                            .addComponent(head.getComponent())
                                            .addComponent(
                                                    controls.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGap(SECTION_GAP)
                            .addComponent(branchViewText, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(fGitRepositoryBrowser.getComponent())
                            .addGap(2 * SECTION_GAP)
                            .addComponent(createNewBranchButton.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(branchCreationComponent, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        }


        @Override
        public JComponent getComponent() {
            return fRootPanel;
        }
    }

    /**
     * Returns a message pane that shows the given text in bold through HTML markup. It is used for
     * each section title.
     */
    public static JComponent createTitleLabel(String text) {
        HTMLMessagePane htmlMessagePane = new HTMLMessagePane();
        htmlMessagePane.setText("<b>" + text + "</b>");
        return htmlMessagePane;
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

}
