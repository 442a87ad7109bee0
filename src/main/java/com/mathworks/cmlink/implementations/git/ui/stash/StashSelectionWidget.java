/*
 * Shows the stashes reported by the stash manager in a combo box, with pop, apply and drop buttons
 * that act on whichever stash is selected. The stash list is read off the Swing event thread, then
 * the combo model, the selected stash and the buttons' visibility are updated together on the
 * event thread. The selected stash lives in a volatile field: the combo's action listener and the
 * refresh write it, and the button actions read it on the executor. Each selection change is
 * passed to the registered listeners. Calling start subscribes the widget to stash-list changes so
 * it refreshes after each one.
 */
package com.mathworks.cmlink.implementations.git.ui.stash;

import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.stash.StashManager;
import com.mathworks.cmlink.implementations.git.task.GitExecutor;
import com.mathworks.cmlink.implementations.git.ui.GitActionButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class StashSelectionWidget
    implements ComponentBuilder, SelectedStashListener.Broadcaster {
    private final StashManager fStashManager;
    private final JComboBox<Object> fStashSelector;
    private final JComponent fRoot;
    private final GitExceptionHandler fExceptionHandler;
    private final JComponent fDropButton;
    private final JComponent fApplyButton;
    private final JComponent fPopButton;
    /**
     * Written on the event thread and read by button actions on executor threads, so it is
     * volatile. It stays null whenever the combo holds the placeholder message instead of a stash.
     */
    private volatile StashManager.StashObject fSelectedStash;
    /**
     * A copy-on-write list lets listeners be added from any thread while broadcastSelection
     * iterates over a stable snapshot.
     */
    Collection<SelectedStashListener> fSelectionListeners = new CopyOnWriteArrayList<SelectedStashListener>();

    public StashSelectionWidget(StashManager aStashManager, GitActionSet aGitActionSet) {
        this(aStashManager, aGitActionSet, GitExecutor.getInstance());
    }

    /**
     * The executor runs the button actions. The initial refresh below uses the shared GitExecutor
     * instance instead.
     */
    public StashSelectionWidget(StashManager aStashManager,
                                GitActionSet aGitActionSet,
                                Executor aExecutor) {
        fStashManager = aStashManager;
        fExceptionHandler = aGitActionSet.provideExceptionHandler();

        fStashSelector = new MJComboBox();
        fStashSelector.setName("ui.stash.selector");
        fStashSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aEvent) {
                // The combo may hold the localized "no stashes" string rather than a StashObject.
                // In that case the selection is cleared rather than cast.
                if (fStashSelector.getSelectedItem() instanceof StashManager.StashObject) {
                    fSelectedStash = (StashManager.StashObject) fStashSelector.getSelectedItem();
                } else {
                    fSelectedStash = null;
                }

                broadcastSelection(fSelectedStash);
            }
        });

        fApplyButton = createApplyButton(aExecutor);
        fDropButton = createDropButton(aExecutor);
        fPopButton = createPopButton(aExecutor);

        JPanel root = new MJPanel();
        GroupLayout rootLayout = new GroupLayout(root);
        root.setLayout(rootLayout);
        rootLayout.setHorizontalGroup(
            rootLayout.createSequentialGroup()
                      .addComponent(fStashSelector)
                      .addComponent(fPopButton)
                      .addComponent(fApplyButton)
                      .addComponent(fDropButton)
        );
        rootLayout.setVerticalGroup(
            rootLayout.createParallelGroup()
                      .addGroup(rootLayout.createSequentialGroup()
                                          .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,
                                                           GroupLayout.DEFAULT_SIZE,
                                                           Short.MAX_VALUE)
                                          .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,
                                                           GroupLayout.DEFAULT_SIZE,
                                                           Short.MAX_VALUE)
                      )
                      .addComponent(fStashSelector)
                      .addComponent(fPopButton)
                      .addComponent(fApplyButton)
                      .addComponent(fDropButton)
        );
        fRoot = root;

        // The first load runs on the shared executor so the constructor never blocks on reading
        // the stash list. The refresh switches to the event thread itself before touching any
        // Swing state.
        GitExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void broadcastSelection(StashManager.StashObject aSelectedStash) {
        for (SelectedStashListener listener : fSelectionListeners) {
            listener.selected(aSelectedStash);
        }
    }

    @Override
    public void add(SelectedStashListener aSelectionListener) {
        fSelectionListeners.add(aSelectionListener);
    }

    /**
     * Until this is called, the widget shows only the list loaded at construction. Each
     * registration adds another listener, so calling it twice makes every change trigger two
     * refreshes.
     */
    public void start() {
        fStashManager.add(new StashManager.Listener() {
            @Override
            public void stashListChanged() {
                refresh();
            }
        });
    }

    /**
     * Runs on a non-event thread. A GitException goes to the exception handler and returns early,
     * so the combo and buttons keep their previous state.
     */
    private void refresh() {
        final Vector<Object> stashes;
        try {
            stashes = new Vector<Object>();
            stashes.addAll(fStashManager.getStashList());
        } catch (GitException e) {
            fExceptionHandler.handle(e);
            return;
        }

        // Everything that touches Swing components, and the matching update of the selected stash,
        // is deferred to the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // An empty list is replaced by a one-item model holding the "no stashes" message.
                // Null is broadcast explicitly so listeners clear whatever they showed.
                if (stashes.isEmpty()) {
                    fSelectedStash = null;

                    Vector<Object> stashMessages = new Vector<Object>();
                    stashMessages.add(GitResources.getString("ui.stash.noStashes"));
                    fStashSelector.setModel(new DefaultComboBoxModel<Object>(stashMessages));

                    broadcastSelection(null);
                } else {
                    fStashSelector.setModel(new DefaultComboBoxModel<Object>(stashes));
                    // Every refresh with stashes selects the first one, which drops any earlier
                    // selection. Listing the stashes A, B and C always leaves A selected.
                    fSelectedStash = (StashManager.StashObject) stashes.get(0);
                    fStashSelector.setSelectedItem(fSelectedStash);
                }

                // All three buttons show or hide together, so with no stash none of them is
                // visible.
                boolean stashAvailable = fSelectedStash != null;
                fApplyButton.setVisible(stashAvailable);
                fDropButton.setVisible(stashAvailable);
                fPopButton.setVisible(stashAvailable);
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    private JComponent createPopButton(Executor aExecutor) {
        GitActionButton popButton = new GitActionButton(GitResources.getString("ui.stash.pop"),
                                                        fExceptionHandler,
                                                        aExecutor) {
            @Override
            protected void clickAction() throws GitException {
                // The selection is copied to a local first, so the apply and the drop act on the
                // same stash even if the selection changes in between.
                StashManager.StashObject stashToPop = fSelectedStash;
                if (stashToPop == null) return;

                // Apply runs before drop. If applying throws a GitException, the drop is never
                // reached and the stash is kept.
                fStashManager.applyStash(stashToPop);
                fStashManager.dropStash(stashToPop);
            }
        };
        popButton.setName("ui.stash.pop");
        popButton.setToolTipText(GitResources.getString("ui.stash.pop.description"));

        return popButton;
    }

    private JComponent createDropButton(Executor aExecutor) {
        GitActionButton dropButton = new GitActionButton(GitResources.getString("ui.stash.drop"),
                                                         fExceptionHandler,
                                                         aExecutor) {
            @Override
            protected void clickAction() throws GitException {
                // Passes the selection as it is at click time. The button is hidden whenever that
                // selection is null.
                fStashManager.dropStash(fSelectedStash);
            }
        };
        dropButton.setName("ui.stash.drop");
        dropButton.setToolTipText(GitResources.getString("ui.stash.drop.description"));

        return dropButton;
    }

    private JComponent createApplyButton(Executor aExecutor) {
        GitActionButton applyButton = new GitActionButton(GitResources.getString("ui.stash.apply"),
                                                          fExceptionHandler,
                                                          aExecutor) {
            @Override
            protected void clickAction() throws GitException {
                // Like drop, it reads the field directly and relies on the button being hidden
                // when no stash is selected.
                fStashManager.applyStash(fSelectedStash);
            }
        };
        applyButton.setName("ui.stash.apply");
        applyButton.setToolTipText(GitResources.getString("ui.stash.apply.description"));

        return applyButton;
    }
}
