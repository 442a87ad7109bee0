/*
 * An editable combo box, labelled by the customization, that keeps its text and a
 * RepositoryPathModel in step in both directions. Typing writes the full document text into the
 * model, tagged with a private marker object, and changes from any other source are written back
 * into the editor text. The drop-down list comes from URLHistory, a ComboBoxModel that reloads the
 * stored path history for the customization's key.
 */
package com.mathworks.cmlink.util.ui.path;

import com.mathworks.cmlink.util.history.RepositoryPathHistory;
import com.mathworks.cmlink.util.history.RepositoryPathHistoryProvider;
import com.mathworks.cmlink.util.path.PathChangeListener;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * A Widget for editing a repository path.
 */
public class PathEditor
    implements Widget
{
    private final RepositoryPathModel fPath;
    private final Component fRoot;

    public PathEditor(RepositoryPathModel path,
                      RepositoryPathSelectorCustomization customization)
    {
        final String URL_LABEL = customization.getUrlLabel();

        fPath = path;
        MJLabel urlLabel = new MJLabel(URL_LABEL);
        final JComboBox urlEditor = new MJComboBox();
        // Change-source marker. The model listener skips changes carrying it, so the editor's own
        // edits are not written back into its text, which would call setText from within the
        // document's own notification.
        final Object setFlag = new Object();

        urlEditor.setName("repositoryPathTextField");
        urlEditor.setEditable(true);
        urlEditor.setModel(new URLHistory(customization.getHistoryKey()));

        JPanel settingsPanel = new MJPanel(new BorderLayout());

        settingsPanel.add(urlLabel, BorderLayout.WEST);
        settingsPanel.add(urlEditor, BorderLayout.CENTER);

        fRoot = settingsPanel;

        fPath.addListener(new PathChangeListener()
        {
            public void pathChanged(String newPath, Object changeSource)
            {
                if(changeSource != setFlag)
                {
                    // Only changes from other sources, such as a browse action, replace the text
                    // the user sees.
                    getTextComponentFor(urlEditor).setText(newPath);
                }
            }

        });
        getTextComponentFor(urlEditor).getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                processDocumentEvent(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                processDocumentEvent(e);
            }

            public void changedUpdate(DocumentEvent e)
            {
                processDocumentEvent(e);
            }

            private void processDocumentEvent(DocumentEvent e)
            {
                try
                {
                    // The whole document text is sent, not only the inserted or removed part, so
                    // the model always holds exactly what the editor shows.
                    String newPath = e.getDocument().getText(0, e.getDocument().getLength());
                    fPath.setPath(newPath, setFlag);
                }
                catch (BadLocationException ble)
                {
                    // skip this as it shouldn't happen
                }
            }
        });
    }

    private static JTextComponent getTextComponentFor(final JComboBox urlEditor)
    {
        // This assumes the combo's editor component is a text component; any other kind throws
        // ClassCastException.
        return (JTextComponent) urlEditor.getEditor().getEditorComponent();
    }


    public Component getComponent()
    {
        return fRoot;
    }


    private static class URLHistory implements ComboBoxModel
    {
        private final RepositoryPathHistory fHistory;
        private final String fKey;
        /**
         * Snapshot of the history, replaced on each getSize call; getElementAt indexes this
         * snapshot, so it depends on getSize having run first.
         */
        private List<String> fHistoryList = new ArrayList<String>();
        private String fSelected;
        private final List<ListDataListener> fListeners = new ArrayList<ListDataListener>();


        private URLHistory(String key)
        {
            fKey = key;

            fHistory = RepositoryPathHistoryProvider.getInstance().getHistory(fKey);
        }


        public void setSelectedItem(Object anItem)
        {
            // A non-String argument throws ClassCastException here.
            fSelected = (String) anItem;
            // Listeners are notified only when the new selection is in the snapshot; text typed by
            // hand that is not in the history produces no event.
            if (getSelectedItem() != null)
            {
                for (ListDataListener listener : fListeners)
                {
                    // An index range of -1 to -1 marks a change to the selection rather than to a
                    // span of items.
                    listener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1));
                }
            }
        }


        public Object getSelectedItem()
        {
            // A selection that is not in the current history snapshot is reported as null, so the
            // combo treats it as no selection.
            if(fHistoryList.contains(fSelected))
                return fSelected;
            else
                return null;
        }


        public int getSize()
        {
            // Reading the history again on every size query lets paths added while the editor
            // exists, for example by the selector's getPath, show up the next time the list is
            // displayed.
            fHistoryList = new ArrayList<String>(fHistory.getPaths());
            return fHistoryList.size();
        }


        public Object getElementAt(int index)
        {
            return fHistoryList.get(index);
        }


        public void addListDataListener(ListDataListener l)
        {
            fListeners.add(l);
        }


        public void removeListDataListener(ListDataListener l)
        {
            fListeners.remove(l);
        }
    }

}
