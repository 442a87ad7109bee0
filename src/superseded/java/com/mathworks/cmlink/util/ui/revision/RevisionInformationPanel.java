/*
 * Shows the details of the revision currently chosen in a RevisionSelectionModel, or a fixed
 * message when none is chosen. A listener registered in the constructor swaps the root panel's
 * content on every select or clear event for any file in the model. Each swap empties the panel
 * before adding a new centre component. Details appear in a scroll pane as one bold header and one
 * wrapped, read-only text block per revision-info key, ordered by key.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.shared.computils.widgets.ScrollableJPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class RevisionInformationPanel implements ComponentBuilder
{
    private final JPanel fRootPanel;
    private final String fNoSelectionMessage;

    public RevisionInformationPanel(RevisionSelectionModel selectionModel)
    {
        this(selectionModel, CMUtilResources.getString("revision.logview.noSelection"));
    }

    private RevisionInformationPanel(RevisionSelectionModel selectionModel, String noSelectionMessage)
    {
        fNoSelectionMessage = noSelectionMessage;

        fRootPanel = new MJPanel();
        fRootPanel.setOpaque(true);
        fRootPanel.setLayout(new BorderLayout());

        // The message is added before the listener is attached, so the panel has content before
        // any event arrives.
        showNoRevision();

        selectionModel.add(new RevisionSelectionModel.SelectionListener()
        {
            @Override
            public void revisionSelected(File file, Revision revision)
            {
                showRevision(revision);
            }

            @Override
            public void revisionCleared(File file)
            {
                showNoRevision();
            }
        });
    }

    private void showNoRevision()
    {
        clearOutOldContent();
        JTextArea area = new MJTextArea();
        area.setOpaque(false);
        area.setText(fNoSelectionMessage);
        fRootPanel.add(area, BorderLayout.CENTER);
    }

    private void clearOutOldContent()
    {
        // Calling removeAll alone would leave the old layout and pixels on screen, so revalidate
        // and repaint are needed to make the swap visible.
        fRootPanel.removeAll();
        fRootPanel.revalidate();
        fRootPanel.repaint();
    }

    private void showRevision(Revision revision)
    {
        clearOutOldContent();
        JPanel contents = new ScrollableJPanel();
        contents.setLayout(new BoxLayout(contents, BoxLayout.Y_AXIS));
        for (Map.Entry<String, String> entry : getSortedEntries(revision)) {
            String type = entry.getKey();

            JComponent header = createHeader(type);
            // Names are derived from the key, so the key Author gives components named Author.h
            // and Author.p, and each pair can be found by name.
            header.setName(type + ".h");
            contents.add(header);

            JComponent paragraph = createParagraph(entry.getValue());
            paragraph.setName(type + ".p");
            contents.add(paragraph);
        }
        JScrollPane scrollPane = new JScrollPane(contents);
        fRootPanel.add(scrollPane, BorderLayout.CENTER);
    }

    private static Collection<Map.Entry<String, String>> getSortedEntries(Revision revision)
    {
        Map<String, String> unsortedInfo = revision.getRevisionInfo();
        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(unsortedInfo.entrySet());
        // Keys are compared with String.compareTo, which is case-sensitive: Date sorts before
        // Message, and any capitalised key sorts before a lowercase one such as author.
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>()
        {
            @Override
            public int compare(Map.Entry<String, String> firstEntry, Map.Entry<String, String> secondEntry)
            {
                return firstEntry.getKey().compareTo(secondEntry.getKey());
            }
        });
        return entries;
    }

    private static JComponent createHeader(String type)
    {
        return new MJLabel("<html><b>" + type + "</b></html>");
    }

    private static JComponent createParagraph(String text)
    {
        JTextArea area = new MJTextArea();
        area.setEditable(false);
        area.setText(text);
        area.setOpaque(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setCaretPosition(0);
        // Left alignment matters in the vertical BoxLayout, because children with differing X
        // alignments would be offset from one another.
        area.setAlignmentX(Component.LEFT_ALIGNMENT);
        return area;
    }

    public JComponent getComponent()
    {
        return fRootPanel;
    }
}
