/*
 * Shows the details of the commit selected in a branch browser: its id, author, committer, date
 * and message, or an instruction paragraph when nothing is selected. provideFor wires a
 * CommitSelectionResponseListener to the browser. Its background callback wraps the commit in a
 * GitRevision off the event thread, then posts the panel build to the event thread. Each update
 * builds a fresh panel and hands it to a SwitchableDescriptionPanel, which swaps it in.
 */
package com.mathworks.cmlink.implementations.git.ui.patch;

import com.mathworks.cmlink.implementations.git.GitRevision;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.ui.BranchBrowser;
import com.mathworks.cmlink.util.ui.revision.RevisionInformationPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.SwitchableDescriptionPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.ThreadConfined;
import com.mathworks.widgets.ComponentBuilder;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.eclipse.jgit.revwalk.RevCommit;

import static com.mathworks.cmlink.implementations.git.resources.GitResources.getString;
import static com.mathworks.toolbox.cmlinkutils.widgets.SwitchableDescriptionPanel.createCompactEntry;
import static com.mathworks.toolbox.cmlinkutils.widgets.SwitchableDescriptionPanel.createParagraph;

public class RevCommitViewerWidget implements ComponentBuilder
{
    private final GitExceptionHandler fExceptionHandler;
    private final SwitchableDescriptionPanel fSwitchableContentPanel;

    /**
     * Component name given to the commit id entry.
     */
    public static final String ID_NAME = "commitID";

    public RevCommitViewerWidget(GitActionSet actionSet)
    {
        fExceptionHandler = actionSet.provideExceptionHandler();

        fSwitchableContentPanel = new SwitchableDescriptionPanel();

        // showInstructions is marked EDT-only, so the widget is expected to be constructed on the
        // event dispatch thread.
        showInstructions();
    }

    public JComponent getComponent()
    {
        return fSwitchableContentPanel.getComponent();
    }

    public static RevCommitViewerWidget provideFor(BranchBrowser branchBrowser,
                                                   GitActionSet actionSet)
    {
        final RevCommitViewerWidget revCommitViewerWidget = new RevCommitViewerWidget(actionSet);

        // prepareForSelection does nothing, so the previous commit's details stay visible until
        // the new ones are ready. The secondary selection is ignored.
        branchBrowser.add(new CommitSelectionResponseListener()
        {
            @Override
            public void prepareForSelection()
            {
            }

            public void respondToSelection(RevCommit selection, RevCommit secondarySelection)
            {
                revCommitViewerWidget.populateInfoFor(selection);
            }
        });

        return revCommitViewerWidget;
    }

    /**
     * Runs on the listener's executor thread. A null selection restores the instructions, which
     * must happen on the EDT.
     */
    @ThreadCheck(access = ThreadConfined.class)
    private void populateInfoFor(final RevCommit selection)
    {
        if (selection == null)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    showInstructions();
                }
            });
        }
        else
        {
            try
            {
                // The GitRevision is built here, off the event thread. If that throws, the handler
                // gets the exception and the display is left unchanged.
                final GitRevision revision = new GitRevision(selection);
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        show(revision);
                    }
                });
            }
            catch (Exception e)
            {
                fExceptionHandler.handle(e);
            }
        }
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void show(GitRevision revision)
    {
        // A new panel is built for each revision, and the id entry is added before the author,
        // committer, date and message entries.
        final JPanel result = fSwitchableContentPanel.newPanel();

        insertCommitIdInformation(revision, result);
        insertRevisionInformation(revision, result);

        fSwitchableContentPanel.changePanel(result);
    }

    @ThreadCheck(access = OnlyEDT.class)
    private static void insertCommitIdInformation(GitRevision revision, JPanel result)
    {
        // The label comes from the resources, the value is the revision's string form, and ID_NAME
        // names the component.
        result.add(
                createCompactEntry(
                    getString("ui.repository.id"),
                    revision.getStringRepresentation(), ID_NAME
                )
        );
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void show(String instructions)
    {
        fSwitchableContentPanel.changePanel(createParagraph(instructions));
    }

    @ThreadCheck(access = OnlyEDT.class)
    private static void insertRevisionInformation(GitRevision revision, JPanel result)
    {
        final Map<String, String> info = revision.getRevisionInfo();

        // Each key serves as the label, as the lookup key in the revision's info map and as the
        // component name.
        result.add(createCompactEntry(GitRevision.AUTHOR_KEY, info.get(GitRevision.AUTHOR_KEY),
                GitRevision.AUTHOR_KEY));

        result.add(createCompactEntry(GitRevision.COMMITTER_KEY,
                info.get(GitRevision.COMMITTER_KEY), GitRevision.COMMITTER_KEY));

        result.add(createCompactEntry(GitRevision.DATE_KEY, info.get(GitRevision.DATE_KEY),
                GitRevision.DATE_KEY));

        // The message gets a header with a trailing colon and a paragraph below it instead of a
        // compact entry. The paragraph is named after the key.
        result.add(RevisionInformationPanel.createHeader(GitRevision.MESSAGE_KEY + ":"));
        final JComponent message = createParagraph(info.get(GitRevision.MESSAGE_KEY));
        message.setName(GitRevision.MESSAGE_KEY);
        result.add(message);
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void showInstructions()
    {
        show(getString("ui.repository.clickForInfo"));
    }
}
