/*
 * Keeps a label widget's text in step with the repository. The constructor creates the widget with
 * the subclass's current text, and start registers listeners on the head-commit provider and the
 * status broadcaster so that either event recomputes the text. Subclasses supply only getText,
 * which reads from the shared BranchAction.
 */
package com.mathworks.cmlink.implementations.git.customizations.labels;

import com.mathworks.cmlink.api.customization.CMLabel;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.implementations.git.customizations.BranchAction;
import com.mathworks.cmlink.implementations.git.event.StatusChangeBroadcaster;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProvider;

import org.eclipse.jgit.revwalk.RevCommit;

public abstract class BranchInfoLabel
{
    private final CMLabel fLabelWidget;
    private final HeadCommitInformationProvider fHeadChangeBroadcaster;
    private final StatusChangeBroadcaster fStatusChangeBroadcaster;

    protected final BranchAction fBranchAction;

    public BranchInfoLabel(CustomizationWidgetFactory customizationWidgetFactory,
                           BranchAction branchAction,
                           HeadCommitInformationProvider headChangeBroadcaster,
                           StatusChangeBroadcaster statusChangeBroadcaster)
    {
        // This is assigned before getText is called below, because subclass getText
        // implementations read fBranchAction while their own constructors have not yet run.
        fBranchAction = branchAction;
        fHeadChangeBroadcaster = headChangeBroadcaster;
        fStatusChangeBroadcaster = statusChangeBroadcaster;
        fLabelWidget = customizationWidgetFactory.createLabelWidget(getText());
    }

    /**
     * Each call adds another pair of listeners, and nothing here removes them; until start runs,
     * the label keeps the text it had at construction.
     */
    public void start()
    {
        fHeadChangeBroadcaster.add(
                new HeadCommitInformationProvider.Listener()
                {
                    @Override
                    public void headChanged(RevCommit commit)
                    {
                        // The commit argument is ignored, and the text is recomputed from the
                        // branch action instead.
                        update();
                    }
                }
        );
        fStatusChangeBroadcaster.addListener(
                new StatusChangeBroadcaster.Listener()
                {
                    @Override
                    public void changeEvent()
                    {
                        update();
                    }
                }
        );
    }

    private void update()
    {
        fLabelWidget.changeText(getText());
    }
    protected abstract String getText();
}
