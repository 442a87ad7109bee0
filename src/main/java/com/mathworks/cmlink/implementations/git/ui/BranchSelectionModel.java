/*
 * Keeps the list of branches a user can choose from, plus the selected branch, and informs
 * SelectionListeners when either changes. provide subscribes the model to HEAD changes and to
 * branch create, merge, switch and delete events. Each of these events calls refresh, which
 * reloads the list from the branch manager, resets the selection to the current branch and
 * notifies listeners on the event dispatch thread. setBranch is the user-driven path: it changes
 * only the selection and notifies at once. Both collections are copy-on-write lists, so they can
 * be iterated while they are being replaced.
 */
package com.mathworks.cmlink.implementations.git.ui;

import com.mathworks.cmlink.implementations.git.branch.BranchPointer;
import com.mathworks.cmlink.implementations.git.branch.EventBroadcastingBranchManager;
import com.mathworks.cmlink.implementations.git.branch.ImmutableBranchPointer;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProvider;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.AnyThread;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.eclipse.jgit.revwalk.RevCommit;

/**
 * Provides a model for selecting branches.
 * Gets notified when branches are switched.
 */
public class BranchSelectionModel {

    private final EventBroadcastingBranchManager fBranchManager;
    /**
     * When true, refresh leaves out remote branches and lists only the pseudo entry and the local
     * branches.
     */
    private final boolean fExcludeRemotes;
    private final GitActionSet fGitActionSet;
    /**
     * Volatile because refresh writes it off the event dispatch thread, while getSelectedBranch
     * may read it from any thread.
     */
    private volatile BranchPointer fSelectedBranch = null;
    /**
     * This list itself, not a copy, is passed to branchesChanged, and refresh clears and refills
     * it in place.
     */
    private final Collection<BranchPointer> fAllBranches = new CopyOnWriteArrayList<>();
    private final Collection<SelectionListener> fListeners = new CopyOnWriteArrayList<>();
    private final GitExceptionHandler fExceptionHandler;

    private BranchSelectionModel(final EventBroadcastingBranchManager branchManager,
                        final GitActionSet gitActionSet,
                        final boolean excludeRemotes,
                        final GitExceptionHandler exceptionHandler) {
        fBranchManager = branchManager;
        fGitActionSet = gitActionSet;
        fExcludeRemotes = excludeRemotes;
        fExceptionHandler = exceptionHandler;
    }

    /**
     * Subscriptions are added here but no refresh is run. The list therefore stays empty and the
     * selection null until refresh is called or a subscribed event arrives.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public static BranchSelectionModel provide(EventBroadcastingBranchManager branchManager,
             final GitActionSet gitActionSet,
             final boolean excludeRemotes,
             final GitExceptionHandler exceptionHandler) {
        BranchSelectionModel branchSelectionModel = new BranchSelectionModel(
                branchManager,
                gitActionSet,
                excludeRemotes,
                exceptionHandler);
        branchSelectionModel.handleBranchListMutation();
        return branchSelectionModel;
    }

    @ThreadCheck(access = AnyThread.class)
    public BranchPointer getSelectedBranch() {
        final BranchPointer selectedBranch = fSelectedBranch;
        return selectedBranch == null ? null : selectedBranch;
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void setBranch(final BranchPointer branch) {
        fSelectedBranch = branch;
        broadcastSelectionEvent();
    }

    /**
     * Listener for being informed of changes for the branch selection as well as the list of available branches.
     */
    public interface SelectionListener {
        /**
         * Called when the user selects a branch.
         * @param branch the branch the user selected
         */
        void branchSelected(final BranchPointer branch);

        /**
         * Called when the list of available branches changes.  These changes can be common in a number of ways.
         * Branches can show up and disappear, the branch that the user has selected can change.  This event is
         * broadcast every time the corresponding system information changes.
         *
         * @param branchPointers the branches that are available to the user
         * @param selectedBranch the branch that the user has finally selected
         */
        void branchesChanged(
                final Collection<BranchPointer> branchPointers,
                final BranchPointer selectedBranch);
    }

    /**
     * No-op base class, so a listener can override only the callback it needs.
     */
    public static class AbstractSelectionListener implements SelectionListener {
        @Override
        public void branchSelected(BranchPointer branch) {
            // Empty method.
        }

        @Override
        public void branchesChanged(
                Collection<BranchPointer> branchPointers,
                BranchPointer selectedBranch) {
            // Empty method.
        }
    }

    public void add(final SelectionListener listener) {
        fListeners.add(listener);
    }

    private void broadcastSelectionEvent() {
        for (final SelectionListener listener: fListeners) {
            listener.branchSelected(fSelectedBranch);
        }
    }

    private void broadcastEntriesChangeEvent() {
        for (final SelectionListener listener: fListeners) {
            listener.branchesChanged(fAllBranches, fSelectedBranch);
        }
    }

    /**
     * Every subscribed event leads to the same full refresh, including HEAD moves that do not
     * switch branches.
     */
    private void handleBranchListMutation() {
        fGitActionSet.getHeadChangeBroadcaster().add(new HeadCommitInformationProvider.Listener() {
            public void headChanged(final RevCommit commit) {
                updateBranches();
            }
        });
        fBranchManager.add(new EventBroadcastingBranchManager.AbstractListener() {
            @Override
            public void branchCreated() {
                updateBranches();
            }

            @Override
            public void branchMerged() {
                updateBranches();
            }

            @Override
            public void branchSwitched(final BranchPointer to) {
                updateBranches();
            }

            @Override
            public void branchDeleted() {
                updateBranches();
            }
        });
    }

    /**
     * Listener callbacks cannot throw GitException, so any failure from refresh is passed to the
     * handler.
     */
    private void updateBranches() {
        try {
            refresh();
        } catch (GitException e) {
            fExceptionHandler.handle(e);
        }
    }

    /**
     * Synchronized so that overlapping events rebuild the list one at a time. For example, with
     * excludeRemotes false, local branches main and dev, and remote origin/main, the list becomes
     * the all-branches entry, main, dev, origin/main.
     */
    @ThreadCheck(access = NotEDT.class)
    public synchronized void refresh() throws GitException {
        final Collection<BranchPointer> allBranches = new ArrayList<>();
        // The localized all-branches entry always comes first, ahead of the local branches and
        // then the remote ones.
        allBranches.add(new ImmutableBranchPointer(
                GitResources.getString("ui.branchManagement.allBranches"), false, false, true));
        allBranches.addAll(fBranchManager.getLocalBranches());
        if (!fExcludeRemotes) {
            allBranches.addAll(fBranchManager.getRemoteBranches());
        }
        fSelectedBranch = fBranchManager.getCurrentBranch();

        // The new list is built in a local first, so the shared list is replaced only after every
        // branch query has succeeded. If a GitException is thrown earlier, the shared list is left
        // unchanged.
        fAllBranches.clear();
        fAllBranches.addAll(allBranches);
        
        if (!fAllBranches.contains(fSelectedBranch)) {
            selectHeadBranch();
        }
        // Listeners receive the new list before the selection, and refresh does not return until
        // they have run.
        blockingEDTInvoke(new Runnable() {

            @Override
            public void run() {
                broadcastEntriesChangeEvent();
                broadcastSelectionEvent();
            }
        });

    }

    /**
     * Runs the task directly when already on the event dispatch thread, because invokeAndWait
     * would throw there. Otherwise it blocks until the task has run, and wraps an interrupt or a
     * failure inside the task in a GitException.
     */
    private static void blockingEDTInvoke(final Runnable runnable) throws GitException {
        if(SwingUtilities.isEventDispatchThread()){
            runnable.run();
        }else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InvocationTargetException|InterruptedException e) {
                throw new GitException(e);
            }
        }
    }

    private void selectHeadBranch() throws GitException {
        fSelectedBranch = fBranchManager.getCurrentBranch();
    }

}
