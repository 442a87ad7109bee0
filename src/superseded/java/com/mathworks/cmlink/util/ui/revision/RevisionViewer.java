/*
 * Builds a split pane for one sandbox file, with a revision table on the left and the selected
 * revision's details on the right. Both halves share a RevisionSelectionModel keyed by that file.
 * A row picked in the table is stored in the model, and the model's event makes the info panel
 * redraw.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.Revision;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * Component that displays a list of revisions and metadata associated with each revision.
 */
public class RevisionViewer implements ComponentBuilder
{
    private final JComponent fRoot;
    private final File fFile;
    private static final double RATIO = 0.618;

    public RevisionViewer(Collection<Revision> revisions, File sandboxFile)
    {
        fFile = sandboxFile;
        JSplitPane splitPane = new MJSplitPane();
        // With a RATIO of 0.618 for the right side, the left side gets 1 - 0.618 = 0.382, which is
        // used both as the divider position and as the table's share of any extra width on resize.
        configure(splitPane, RATIO);
        RevisionSelectionModel selectionModel = createRevisionSelectionModelFor(revisions);
        BroadcastingRevisionTable table = new BroadcastingRevisionTable(selectionModel);
        splitPane.setLeftComponent(table.getComponent());
        splitPane.setRightComponent(createRevisionInfoPanel(selectionModel));
        // start runs only after the info panel exists, so the panel's listener is already on the
        // model by the time the table can produce a selection.
        table.start();
        fRoot = splitPane;

    }

    private static JComponent createRevisionInfoPanel(RevisionSelectionModel selectionModel)
    {
        RevisionInformationPanel panel = new RevisionInformationPanel(selectionModel);
        return panel.getComponent();
    }

    private static void configure(JSplitPane splitPane, double rightSide)
    {
        double leftSide = 1.0 - rightSide;
        splitPane.setDividerLocation(leftSide);
        splitPane.setResizeWeight(leftSide);
        splitPane.setContinuousLayout(true);
        splitPane.setBorder(null);
    }

    private RevisionSelectionModel createRevisionSelectionModelFor(Collection<Revision> revisions)
    {
        Map<File, Collection<Revision>> revisionMap = new HashMap<File, Collection<Revision>>();
        revisionMap.put(fFile, revisions);
        return new RevisionSelectionModel(revisionMap);
    }

    private class BroadcastingRevisionTable extends RevisionTable
    {
        private final RevisionSelectionModel fRevisionSelectionModel;

        BroadcastingRevisionTable(RevisionSelectionModel revisionSelectionModel)
        {
            fRevisionSelectionModel = revisionSelectionModel;
        }

        void start()
        {
            // The revisions are copied because the table model sorts its list in place, which
            // would otherwise reorder the collection passed to the viewer.
            List<Revision> revisions = new ArrayList<Revision>(fRevisionSelectionModel.getSelectableRevisions().get(fFile));
            Collections.sort(revisions);
            update(revisions);

            // The listener is added after loading, and it forwards every selection to the model
            // for this file, including null when the table's selection is cleared.
            add(new RevisionSelectionListener()
            {
                @Override
                public void revisionSelected(Revision revisionSelection)
                {
                    fRevisionSelectionModel.setRevision(fFile, revisionSelection);
                }
            });
        }
    }

    public JComponent getComponent()
    {
        return fRoot;
    }
}
