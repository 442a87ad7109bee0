/*
 * Shows the details of the first selected revision and replaces its content on each selection
 * event. When the diff tree provider supports the revision, a split pane shows the sorted
 * key/value report on the left and the diff tree on the right. Otherwise the report fills the
 * panel alone. A null or empty selection shows a fixed message.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.revision.diff.DiffTreeViewProvider;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.SwitchableDescriptionPanel;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.widgets.ExplicitColorAndFontProviderPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class RevisionInformationPanel implements ComponentBuilder {
    private final JPanel fRootPanel;
    private final String fNoSelectionMessage;
    private final InternalCMAdapter fCMAdapter;
    private final ApplicationInteractor fApplicationInteractor;
    /**
     * A single provider is used for every revision this panel shows.
     */
    private DiffTreeViewProvider fDiffTreeViewProvider = new DiffTreeViewProvider();

    public RevisionInformationPanel(RevisionSelectionModel selectionModel, InternalCMAdapter CMAdapter, ApplicationInteractor interactor) {
        this(selectionModel, CMUtilResources.getString("revision.logview.noSelection"), CMAdapter, interactor);
    }

    private RevisionInformationPanel(RevisionSelectionModel selectionModel, String noSelectionMessage, InternalCMAdapter CMAdapter,
                                     ApplicationInteractor interactor) {
        fCMAdapter = CMAdapter;
        fNoSelectionMessage = noSelectionMessage;
        fApplicationInteractor = interactor;
        fRootPanel = new ExplicitColorAndFontProviderPanel();
        fRootPanel.setOpaque(false);
        fRootPanel.setLayout(new BorderLayout());
        // The panel shows the no-selection message until the first selection event arrives.
        showNoRevision();
        selectionModel.add(new RevisionSelectionModel.SelectionListener() {
            @Override
            public void revisionsSelected(Collection<Revision> revisionList) {
                if (revisionList == null || revisionList.isEmpty()) {
                    showNoRevision();
                } else {
                    // Only the first element from the collection's iterator is displayed; any
                    // further selected revisions are ignored.
                    showRevision(revisionList.iterator().next());
                }
            }
        });

    }

    private void showNoRevision() {
        clearOutOldContent();
        MJTextArea text = new MJTextArea();
        text.setOpaque(false);
        text.setText(fNoSelectionMessage);
        text.setEditable(false);
        fRootPanel.add(text, BorderLayout.CENTER);
    }

    private void clearOutOldContent() {
        // After removeAll, the panel is revalidated and repainted so old content disappears even
        // if nothing new is added.
        fRootPanel.removeAll();
        fRootPanel.revalidate();
        fRootPanel.repaint();
    }

    private void showRevision(Revision revision) {
        clearOutOldContent();

        final JComponent revisionReportPanel = createRevisionReportPanel(revision);

        if(!fDiffTreeViewProvider.canProvide(revision)){
            fRootPanel.add(revisionReportPanel, BorderLayout.CENTER);
            return;
        }

        try {
            final JComponent diffPanel = fDiffTreeViewProvider.provideFor(revision, fCMAdapter, fApplicationInteractor).getComponent();
            final JSplitPane splitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            // The left report gets about 38 percent of the width.
            splitPane.setDividerLocation(0.38);
            splitPane.setLeftComponent(revisionReportPanel);
            splitPane.setRightComponent(diffPanel);
            fRootPanel.add(splitPane, BorderLayout.CENTER);
        } catch (ConfigurationManagementException cme) {
            // On failure, the content has already been cleared and nothing is added, so the panel
            // stays empty.
            fApplicationInteractor.getExceptionHandler().handle(cme, fCMAdapter.getShortSystemName());
        }
    }

    private JComponent createRevisionReportPanel(Revision revision) {
        JPanel panel = new ScrollableJPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Each entry adds a header and then a paragraph, named key + ".h" and key + ".p", so each
        // can be found by name.
        for (Map.Entry<String, String> entry : getSortedEntries(revision)) {
            String key = entry.getKey();
            final JComponent header = createHeader(key);
            header.setName(key + ".h");
            panel.add(header);

            final JComponent body = SwitchableDescriptionPanel.createParagraph(entry.getValue());
            body.setName(key + ".p");
            panel.add(body);
        }

        final JScrollPane scrollPane = new JScrollPane(panel);
        panel.setOpaque(false);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);

        // Scrolling to the top is queued to run later on the event dispatch thread, after the
        // current work finishes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                scrollPane.getVerticalScrollBar().setValue(0);
            }
        });

        return scrollPane;
    }

    private static Collection<Map.Entry<String, String>> getSortedEntries(Revision revision) {
        List<Map.Entry<String, String>> filteredList = ListTransformer.transform(
                revision.getRevisionInfo().entrySet(),
                new SafeListFilter<Map.Entry<String, String>>() {
                    @Override
                    public boolean accept(Map.Entry<String, String> entry) {
                        // Entries with the key "change:ctpencoded" are left out of the report.
                        return !entry.getKey().equals("change:ctpencoded");
                    }
                });
        // Entries are sorted by key with String.compareTo, which is case-sensitive. For example,
        // "Author" sorts before "date".
        Collections.sort(filteredList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> e1, Map.Entry<String, String> e2) {
                return e1.getKey().compareTo(e2.getKey());
            }
        });
        return filteredList;
    }

    /**
     * The label text is wrapped in HTML bold tags.
     */
    public static JComponent createHeader(String labelText) {
        MJLabel label = new MJLabel("<html><b>" + labelText + "</b></html>");
        label.setOpaque(false);
        return label;
    }

    @Override
    public JComponent getComponent() {
        return fRootPanel;
    }
}
