/*
 * Shows a list of strings as a combo box, or a read-only message when there are no strings, and
 * reports the user's pick back to the subclass. A CardLayout panel holds both views, and
 * updateEntries chooses between them each time it runs, filling the combo from getEntries(). Each
 * string is wrapped in an EntryListItem, and a null-entry item at the top of the list stands for
 * "nothing selected". The combo's action listener unwraps the selected item and passes its string,
 * or null, to setSelectedEntry.
 */
package com.mathworks.cmlink.util.ui;

import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * <p> A widget for picking (or displaying) a single string from a list of potential entries (such as
 * a label in a version control system.</p>
 */
public abstract class StringSelectorWidget
    implements Widget
{
    /**
     * Root panel using fCardLayout, with one card for the message and one for the combo box.
     */
    private final JPanel fRoot;
    private final CardLayout fCardLayout;
    private final JTextArea fNoEntriesDetectedLabel;
    private final JComboBox fEntryComboBox;

    /**
     * Card names; the names given to add() in layoutWidgets must match those passed to show().
     */
    private static final String LIST = "list";
    private static final String LABEL = "label";
    protected final RepositoryPathModel fRepositoryPath;


    public StringSelectorWidget (RepositoryPathModel repositoryPathModel)
    {
        fRoot = new MJPanel();
        fRepositoryPath = repositoryPathModel;

        fEntryComboBox = new MJComboBox();
        // This abstract method runs inside the superclass constructor, before any subclass
        // constructor body, so an implementation must not depend on subclass fields.
        fNoEntriesDetectedLabel = new MJTextArea(getNoItemsDetectedMessage());
        fNoEntriesDetectedLabel.setOpaque(false);
        fNoEntriesDetectedLabel.setEditable(false);

        fCardLayout = new CardLayout();

        // Every component must exist before layout and listener attachment, because both methods
        // dereference the fields.
        layoutWidgets();
        attachListeners();
    }


    protected abstract String getNoItemsDetectedMessage();

    protected abstract String getNoItemSelectedMessage();

    protected abstract Collection<String> getEntries();

    protected abstract void setSelectedEntry(String entry);


    private void layoutWidgets()
    {
        fRoot.setLayout(fCardLayout);
        fRoot.add(fNoEntriesDetectedLabel, LABEL);

        JPanel xyz = new MJPanel(new BorderLayout());
        xyz.add(fEntryComboBox, BorderLayout.NORTH);
        fRoot.add(xyz, LIST);
    }


    public void updateEntries()
    {
        Collection<String> entries = getEntries();

        // With no entries only the card changes, so the combo keeps whatever items an earlier
        // update put there.
        if (entries.isEmpty())
        {
            showLabel();
            return;
        }

        Collection<EntryListItem> repositoryLabelListItems = new ArrayList<EntryListItem>();
        for (String entry : entries)
        {
            repositoryLabelListItems.add(new EntryListItem(entry));
        }

        setEntriesInComboBox(repositoryLabelListItems);
        showList();
    }


    /**
     * Inserting each item at index 0 reverses the order: entries a, b, c give the list
     * [placeholder, c, b, a].
     */
    private void setEntriesInComboBox(Iterable<EntryListItem> labelListEntries)
    {
        fEntryComboBox.removeAllItems();
        for (EntryListItem labelListEntry : labelListEntries)
        {
            fEntryComboBox.insertItemAt(labelListEntry, 0);
        }
        // The null-entry placeholder sits above the real entries, and EntryListItem.toString
        // renders it as the no-item-selected message.
        fEntryComboBox.insertItemAt(new EntryListItem(null), 0);

        fEntryComboBox.revalidate();
        // Selecting the placeholder resets the pick, and the listener reports it as
        // setSelectedEntry(null).
        fEntryComboBox.setSelectedIndex(0);
    }


    public void deselectItems()
    {
        // After any non-empty update, index 0 is the placeholder, so this clears the pick; an
        // empty combo is left alone.
        if (fEntryComboBox.getItemCount() > 0)
        {
            fEntryComboBox.setSelectedIndex(0);
        }
    }


    private void showList()
    {
        fCardLayout.show(fRoot, LIST);
    }


    protected void showLabel()
    {
        fCardLayout.show(fRoot, LABEL);
    }

    /**
     * The combo displays items through toString, so the null entry shows as the no-item-selected
     * message and every other entry shows as its own text.
     */
    private class EntryListItem
    {
        private final String fEntry;

        EntryListItem(String entry)
        {
            fEntry = entry;
        }

        public String getEntry()
        {
            return fEntry;
        }

        @Override public String toString()
        {
            if (fEntry == null)
            {
                return getNoItemSelectedMessage();
            }
            else
            {
                return fEntry;
            }
        }
    }


    public void attachListeners()
    {
        fEntryComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                EntryListItem selected = (EntryListItem) fEntryComboBox.getSelectedItem();

                // getSelectedItem is null when the combo has no items, for example after
                // removeAllItems, and this is reported the same way as the placeholder.
                if (selected == null)
                {
                    setSelectedEntry(null);
                }
                else
                {
                    setSelectedEntry(selected.getEntry());
                }
            }
        });
    }


    public void setEnabled(boolean enabled)
    {
        // Disabling a Swing container does not disable its children, so the combo is disabled
        // explicitly.
        fRoot.setEnabled(enabled);
        fEntryComboBox.setEnabled(enabled);
    }


    public Component getComponent()
    {
        return fRoot;
    }
}
