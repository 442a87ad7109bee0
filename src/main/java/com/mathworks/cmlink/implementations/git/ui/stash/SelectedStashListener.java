package com.mathworks.cmlink.implementations.git.ui.stash;

import com.mathworks.cmlink.implementations.git.stash.StashManager;

/**
 * Notified when the stash selection changes.
 */
public interface SelectedStashListener {
    /**
     * Lets a viewer subscribe to selection changes.
     */
    interface Broadcaster {
        void add(SelectedStashListener stashListener);
    }
    
    /**
     * Called when the selected element/stash changes.
     * 
     * @param selectedStash the newly selected stash; may be {@code null}
     */
    void selected(final StashManager.StashObject selectedStash);
}
