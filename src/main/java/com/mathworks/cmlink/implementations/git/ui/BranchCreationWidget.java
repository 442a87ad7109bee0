/*
 * Builds the Swing panel for creating a branch or a tag at a chosen commit. A
 * MutableBranchCreationInfo holds the shared state: the source commit, which comes from the
 * repository browser's selection or is typed into a field, and the new name typed by the user. The
 * fields write into it and listen to it, and the create button sets its enabled state from it.
 * Radio buttons pick one of two creation strategies held in a volatile field. The create button
 * runs the chosen strategy on the supplied executor and sends any GitException to the exception
 * handler; the branch strategy passes generated parameters to the branch manager, while the tag
 * strategy first asks the user for a comment.
 */
package com.mathworks.cmlink.implementations.git.ui;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.branch.BranchManager;
import com.mathworks.cmlink.implementations.git.branch.BranchParameters;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.tag.TagManager;
import com.mathworks.cmlink.util.adapter.wrappers.ApplicationInteractorWrapper;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import com.mathworks.cmlink.util.ui.dialog.CommentRetrieverDialog;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Executor;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.event.DocumentListener;

import org.eclipse.jgit.revwalk.RevCommit;

public class BranchCreationWidget implements ComponentBuilder {

    private final JComponent fRootPanel;
    private final BranchManager fBranchManager;
    private final MutableBranchCreationInfo fBranchCreationInfo;

    /**
     * Component names for the root panel and the widgets below, so each can be found by name in
     * the component tree.
     */
    public static final String NAME = "BranchCreationWidget";
    public static final String CREATE_BRANCH_BUTTON_NAME = "CreateBranchButton";
    public static final String BRANCH_EDIT_NAME = "BranchNameSpecifier";
    public static final String SOURCE_COMMIT_SPECIFIER_NAME = "SourceCommitSpecifier";
    private final GitExceptionHandler fExceptionHandler;
    private final Executor fExecutor;
    /**
     * Also serves as the tag strategy's ID, as its radio button's name and as the resource key for
     * its label.
     */
    public static final String TAG_ID = "ui.entityType.tag";
    /**
     * Written by the radio buttons on the event thread and read by the create task on the
     * executor's thread; volatile makes the latest choice visible there.
     */
    private volatile EntityCreationStrategy fEntityCreationStrategy;
    /**
     * The order is fixed as branch first, then tag, and it sets both the default choice and the
     * left-to-right order of the radio buttons.
     */
    private final Collection<EntityCreationStrategy> fCreationStrategies;

    public BranchCreationWidget(final GitRepositoryBrowser browser,
                                final BranchManager branchManager,
                                final TagManager manager,
                                final GitExceptionHandler exceptionHandler,
                                final Executor executor ) {

        fExecutor = executor;

        fCreationStrategies = Arrays.asList(new CreateBranch(), new CreateTag(manager));
        // Branch creation, the first strategy, is the initial choice.
        fEntityCreationStrategy = fCreationStrategies.iterator().next();

        // Created before the browser listener is registered and before buildUI runs, since the
        // listener and every input widget built there use it.
        fBranchCreationInfo = new MutableBranchCreationInfo();
        browser.add(new BranchBrowser.SelectionListener() {
            @Override
            public void commitSelected(final RevCommit pSelectedItem, final RevCommit pActiveCommit) {
                // A cleared selection becomes an empty string, which leaves the create button
                // disabled. Passing this listener as the source makes the source-commit field,
                // which ignores only its own updates, rewrite its text to match.
                final String activeId = pSelectedItem != null ? pSelectedItem.getName() : "";
                fBranchCreationInfo.setSourceCommit(activeId, this);
            }
        });

        fBranchManager = branchManager;
        fExceptionHandler = exceptionHandler;
        // The strategies, current strategy and creation info must already be set here, because the
        // widgets built by buildUI read them in their constructors.
        fRootPanel = buildUI();
        fRootPanel.setName(NAME);
    }

    private JComponent buildUI() {
        final JPanel panel = new MJPanel();
        final JTextArea area = new MJTextArea(GitResources.getString("ui.branchManagement.createDescription"));
        area.setEditable(false);
        area.setOpaque(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        final GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);

        final JLabel branchLabel = new MJLabel(GitResources.getString("ui.branch"));
        final CreateEntityButton createButton = new CreateEntityButton();
        final BranchNameSpecifier branchEdit = new BranchNameSpecifier();
        final JLabel entityTypeLabel = new MJLabel(GitResources.getString("ui.entityType.label"));
        final EntityCreationStrategySelectionWidget entityTypeSelector = new EntityCreationStrategySelectionWidget();
        final JLabel sourceCommitLabel = new MJLabel(GitResources.getString("ui.sourceCommit"));
        final SourceCommitSpecifier sourceCommitEdit = new SourceCommitSpecifier();

        // Every label is fixed to the widest label's preferred width so the input column starts at
        // the same x; for example, label widths of 40, 70 and 55 give 70 for all three.
        final int minWidthOfLabels = Math.max(Math.max(branchLabel.getPreferredSize().width, sourceCommitLabel.getPreferredSize().width), entityTypeLabel.getPreferredSize().width);

        // From top to bottom: the description, the entity-type row, the source-commit row, then
        // the name row with the create button; every component keeps its preferred height.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(area, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createParallelGroup()
                                .addComponent(entityTypeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(entityTypeSelector.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createParallelGroup()
                                .addComponent(sourceCommitLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(sourceCommitEdit, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createParallelGroup()
                                .addComponent(branchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(branchEdit, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(createButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // The description and both text fields can shrink to zero or stretch without limit, so
        // they fill the width, while labels, radio buttons and the button keep fixed widths.
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        .addComponent(area, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(entityTypeLabel, minWidthOfLabels, minWidthOfLabels, minWidthOfLabels)
                                .addComponent(entityTypeSelector.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(sourceCommitLabel, minWidthOfLabels, minWidthOfLabels, minWidthOfLabels)
                                .addComponent(sourceCommitEdit, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                        )
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(branchLabel, minWidthOfLabels, minWidthOfLabels, minWidthOfLabels)
                                .addComponent(branchEdit, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                                .addComponent(createButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
        );
        return panel;
    }

    @Override
    public JComponent getComponent() {
        return fRootPanel;
    }

    /**
     * Each edit to this field copies its text into the shared info as the new name.
     */
    private class BranchNameSpecifier extends MJTextField {
        BranchNameSpecifier() {
            setName(BRANCH_EDIT_NAME);
            // Seeds the text from the info before the document listener is added, so this first
            // setText is not reported back as an edit.
            updateText();
            getDocument().addDocumentListener(new LinkedDocumentListener(new Runnable() {
                @Override
                public void run() {
                    fBranchCreationInfo.setBranchName(getText());
                }
            }));
        }

        private void updateText() {
            setText(fBranchCreationInfo.getBranchName());
        }
    }

    /**
     * Text field for the source commit, kept in step with the shared info in both directions.
     */
    private class SourceCommitSpecifier extends MJTextField {
        SourceCommitSpecifier() {
            setName(SOURCE_COMMIT_SPECIFIER_NAME);
            updateText();
            final DocumentListener documentListener = new LinkedDocumentListener(new Runnable() {
                @Override
                public void run() {
                    fBranchCreationInfo.setSourceCommit(getText(), SourceCommitSpecifier.this);
                }
            });
            getDocument().addDocumentListener(documentListener);
            fBranchCreationInfo.addListener(new MutableBranchCreationInfo.AbstractListener() {
                @Override
                public void sourceCommitUpdated(final Object pSource) {
                    // Refreshes the text only for updates raised elsewhere, such as by the browser
                    // listener; updates tagged with this field came from the user's own typing,
                    // and rewriting the text then would feed back into its own document listener.
                    if (pSource != SourceCommitSpecifier.this) {
                        updateText();
                    }
                }
            });
        }

        private void updateText(){
            setText(fBranchCreationInfo.getSourceCommit());
        }
    }

    /**
     * One kind of object the widget can create; getID doubles as the radio button's name and as
     * the resource key for its label.
     */
    private interface EntityCreationStrategy {
        void create() throws GitException;

        String getName();

        String getID();
    }

    private class EntityCreationStrategySelectionWidget implements ComponentBuilder {

        private final JPanel iRoot = new MJPanel();

        /**
         * Lays out one radio button per strategy in a single row; the ButtonGroup keeps them
         * mutually exclusive, and the button for the current strategy starts selected.
         */
        EntityCreationStrategySelectionWidget() {
            final GroupLayout layout = new GroupLayout(iRoot);
            iRoot.setLayout(layout);
            final GroupLayout.ParallelGroup vert = layout.createParallelGroup();
            final GroupLayout.SequentialGroup horz = layout.createSequentialGroup();
            final ButtonGroup group = new ButtonGroup();
            for (final EntityCreationStrategy entityCreationStrategy : fCreationStrategies) {
                final JRadioButton radioButton = new MJRadioButton();
                if (entityCreationStrategy == fEntityCreationStrategy) {
                    radioButton.setSelected(true);
                }
                radioButton.setName(entityCreationStrategy.getID());
                radioButton.setText(entityCreationStrategy.getName() + " ");
                radioButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        // Only the choice is recorded here; nothing is created until the create
                        // button is pressed.
                        fEntityCreationStrategy = entityCreationStrategy;
                    }
                });
                group.add(radioButton);
                vert.addComponent(radioButton);
                horz.addComponent(radioButton);
            }
            layout.setHorizontalGroup(horz);
            layout.setVerticalGroup(vert);
        }

        @Override
        public JComponent getComponent() {
            return iRoot;
        }
    }

    private class CreateEntityButton extends MJButton {

        CreateEntityButton() {
            super(GitResources.getString("ui.create"));
            setToolTipText(GitResources.getString("ui.create.tooltip"));
            setName(CREATE_BRANCH_BUTTON_NAME);
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent pActionEvent) {
                    create();
                }
            });

            // The enabled state is recomputed only when the info reports a change; for example,
            // the name "feature" with an empty commit disables the button, and selecting a commit
            // in the browser then enables it.
            fBranchCreationInfo.addListener(new MutableBranchCreationInfo.Listener() {
                @Override
                public void branchNameUpdated() {
                    updateButton();
                }

                @Override
                public void sourceCommitUpdated(final Object pSource) {
                    updateButton();
                }

                private void updateButton() {
                    setEnabled(isSpecified(fBranchCreationInfo.getBranchName()) && isSpecified(fBranchCreationInfo.getSourceCommit()));
                }

                private boolean isSpecified(final String attribute) {
                    // Null and empty both count as unspecified.
                    return attribute != null && !attribute.isEmpty();
                }
            });
        }

        /**
         * Runs off the event thread on fExecutor; the strategy is read when the task runs, so it
         * is whichever radio button was last chosen by then.
         */
        private void create() {
            fExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fEntityCreationStrategy.create();
                    } catch (GitException e) {
                        // A GitException from either strategy is reported through the handler
                        // rather than thrown on the executor's thread.
                        fExceptionHandler.handle(e);
                    }
                }
            });
        }
    }

    private class CreateBranch implements EntityCreationStrategy {

        @Override
        public void create() throws GitException {
            // Parameters are generated from the shared info at the moment of creation, so they
            // reflect the current name and source commit.
            final BranchParameters branchInfo = fBranchCreationInfo.generate();
            fBranchManager.createBranch(branchInfo);
        }

        @Override
        public String getName() {
            return GitResources.getString(getID());
        }

        @Override
        public String getID() {
            return "ui.entityType.branch";
        }
    }

    private class CreateTag implements EntityCreationStrategy {

        private final TagManager iTagManager;

        private CreateTag(final TagManager pTagManager) {
            iTagManager = pTagManager;
        }

        @Override
        public void create() throws GitException {
            // An interactor that supplies only a parent window, the window holding this widget's
            // panel, so the comment dialog is placed over it.
            final ApplicationInteractorWrapper interactor = new ApplicationInteractorWrapper (new NullApplicationInteractor()) {
                @Override
                public Window getParentWindow() {
                    return WindowUtils.getWindowForComponent(BranchCreationWidget.this.getComponent());
                }
            };
            final String comment;
            try {
                // Resolves the start point before prompting, so any exception from an unresolvable
                // commit is raised before the comment dialog opens.
                iTagManager.resolveCommit(fBranchCreationInfo.generate().getStartPoint());
                comment = CommentRetrieverDialog.getComment(interactor, "", ignored -> {});
                // A null comment ends creation without making a tag.
                if (comment == null) {
                    return;
                }
            } catch (final ConfigurationManagementException pE) {
                // Wrapped so the failure fits the GitException signature of create and reaches the
                // same handler.
                throw new GitException(pE);
            }
            // The parameters are generated again from the shared info for the tag itself.
            iTagManager.createTag(fBranchCreationInfo.generate(), comment);
        }

        @Override
        public String getID() {
            return TAG_ID;
        }

        @Override
        public String getName() {
            return GitResources.getString(getID());
        }
    }
}
