/*
 * Shows details of the currently selected stash, kept in step by a listener that is registered on
 * a broadcaster at creation. Each selection builds a fresh panel, fills it with the stash commit's
 * date and a modifications entry, and swaps it into a switchable panel. A null selection swaps in
 * an empty panel. The constructor is private, so every instance is made through newInstanceFor and
 * always has its listener attached.
 */
package com.mathworks.cmlink.implementations.git.ui.stash;

import com.mathworks.cmlink.implementations.git.GitRevision;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.stash.StashManager;
import com.mathworks.toolbox.cmlinkutils.widgets.SwitchableDescriptionPanel;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SelectedStashInfoViewer implements ComponentBuilder {
    /**
     * Owns the displayed component; only the panel inside it changes, so the component that
     * getComponent returns stays the same across selections.
     */
    private final SwitchableDescriptionPanel fSwitchablePanel = new SwitchableDescriptionPanel();
        
    private SelectedStashInfoViewer() {}
    
    private void select(final StashManager.StashObject stashObject) {
        // A new panel is built each time rather than clearing the old one, so a selection never
        // shows leftover entries.
        JPanel newPanel = fSwitchablePanel.newPanel();
        // Null means nothing is selected; the new panel stays empty, which clears the view.
        if (stashObject != null) {
            // Wraps the stash commit so that GitRevision's revision info map supplies the date
            // text, looked up by DATE_KEY.
            GitRevision revision = new GitRevision(stashObject.getCommit());
            newPanel.add(SwitchableDescriptionPanel.createItemizedEntry(GitResources.getString("ui.stashes.date"),
                                                                        revision.getRevisionInfo().get(GitRevision.DATE_KEY),
                                                                        GitRevision.DATE_KEY));
            // The modifications entry has an empty value text; the third argument gives the entry
            // its identifier.
            newPanel.add(SwitchableDescriptionPanel.createItemizedEntry(GitResources.getString("ui.stashes.modifications"),
                                                                        "",
                                                                        "Modifications"));
        }

        fSwitchablePanel.changePanel(newPanel);
    }
    
    public static SelectedStashInfoViewer newInstanceFor(final SelectedStashListener.Broadcaster broadcaster) {
        final SelectedStashInfoViewer selectedStashInfoViewer = new SelectedStashInfoViewer();
        
        // The anonymous listener holds the viewer, so the viewer stays reachable for as long as
        // the broadcaster keeps the listener.
        broadcaster.add(
            new SelectedStashListener() {
                @Override
                public void selected(StashManager.StashObject stashObject) {
                    selectedStashInfoViewer.select(stashObject);        
                }
            }
        );

        return selectedStashInfoViewer;
    }

    @Override
    public JComponent getComponent() {
        return fSwitchablePanel.getComponent();
    }
}
