/*
 * Builds a vertical split pane with a revision table above an information panel, both driven by
 * one RevisionSelectionModel. BroadcastingRevisionTable links table and model both ways: model
 * selection changes reselect table rows, and user selections in the table are pushed into the
 * model. start runs last in the constructor, after multi-select is set and both components are
 * placed. It subscribes to the model, loads the selectable revisions, and only then registers the
 * table-to-model listener.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.widgets.ComponentBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class RevisionViewer implements ComponentBuilder {
    private final JComponent fRoot;
    /**
     * Used as both divider proportion and resize weight, so the table gets about 61.8% of the
     * height and of any extra space on resize.
     */
    private static final double RATIO = 0.618;

    private final InternalCMAdapter fCMAdapter;

    public RevisionViewer(final RevisionSelectionModel model, boolean multiSelection, InternalCMAdapter adapter, ApplicationInteractor interactor) {
        fCMAdapter = adapter;
        JSplitPane root = new MJSplitPane(JSplitPane.VERTICAL_SPLIT);
        configure(root, RATIO);

        BroadcastingRevisionTable revisionTable = new BroadcastingRevisionTable(model);
        revisionTable.turnOnMultiSelect(multiSelection);

        root.setLeftComponent(revisionTable.getComponent());
        root.setRightComponent(createRevisionInfoPanel(model, interactor));
        revisionTable.start();

        fRoot = root;
    }

    public RevisionViewer(final RevisionSelectionModel model, InternalCMAdapter adapter, ApplicationInteractor interactor) {
        this(model, false, adapter, interactor);
    }

    private JComponent createRevisionInfoPanel(RevisionSelectionModel model, ApplicationInteractor interactor) {
        return new RevisionInformationPanel(model, fCMAdapter, interactor).getComponent();
    }

    private static void configure(final JSplitPane pane, double dividerSize) {
        pane.setDividerLocation(dividerSize);
        pane.setResizeWeight(dividerSize);
        pane.setContinuousLayout(true);
        pane.setBorder(null);
    }

    private static class BroadcastingRevisionTable extends RevisionTable {
        private final RevisionSelectionModel iRevisionSelectionModel;

        BroadcastingRevisionTable(RevisionSelectionModel model) {
            iRevisionSelectionModel = model;
        }

        void start() {
            // Model-to-table direction; selectRevisions suppresses table events, so this does not
            // echo back into the model.
            iRevisionSelectionModel.add(new RevisionSelectionModel.SelectionListener() {
                public void revisionsSelected(final Collection<Revision> selection) {
                    BroadcastingRevisionTable.this.selectRevisions(selection);
                }
            });

            // Copies before sorting so the model's collection is untouched; RevisionTableModel
            // then reverses this list, so rows appear in descending order.
            List<Revision> revisions = new ArrayList<Revision>(iRevisionSelectionModel.getSelectableRevisions());
            Collections.sort(revisions);
            update(revisions);

            // Table-to-model direction, registered after the initial load.
            this.add(new RevisionTable.RevisionSelectionListener() {
                public void revisionsSelected(Collection<Revision> revisions) {
                    iRevisionSelectionModel.selectRevisions(revisions);
                }
            });
        }
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}
