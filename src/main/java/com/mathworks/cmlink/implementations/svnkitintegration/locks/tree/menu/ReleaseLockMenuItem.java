/*
 * A context-menu action for a lock tree that releases the Subversion locks on the selected file
 * nodes. The action reads the lock from each selected file node and has CategorizedLocks sort
 * them, with the lock manager, into stale, local and remote groups. Any stale lock aborts the
 * action with an exception before anything is released. If remote locks are present, the user must
 * confirm in a warning dialog that lists each remote lock. The lock manager then unlocks the local
 * locks before it breaks the remote ones.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.menu;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitException;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.CategorizedLocks;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.SVNKitLockManager;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.SVNLockedFilePath;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.node.SVNLockedFileNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;

import org.tmatesoft.svn.core.SVNLock;

public class ReleaseLockMenuItem implements HierarchicalNodeMenuItem<SVNLockedFilePath, ConfigurationManagementException> {
    /**
     * The lock manager both helps categorize the locks and performs the unlock and break
     * operations.
     */
    private final SVNKitLockManager fLockManager;
    /**
     * Gives the confirmation dialog its parent component.
     */
    private final ViewContext fViewContext;

    ReleaseLockMenuItem(SVNKitLockManager lockManager, ViewContext viewContext) {
        fLockManager = lockManager;
        fViewContext = viewContext;
    }

    public Class<SVNLockedFilePath> getValueType() {
        return SVNLockedFilePath.class;
    }

    public boolean needsSwing() {
        return false;
    }

    public String getName() {
        return SVNResources.getString(ID);
    }

    public String getID() {
        return ID;
    }

    /**
     * The order matters. Stale locks are checked first, so one stale lock in the selection
     * releases nothing. Declining the dialog returns before either unlock call, so local locks in
     * the same selection stay locked as well. If unlockLocalLocks throws, breakRemoteLocks never
     * runs.
     */
    public void performAction(Collection<HierarchicalNode<?, ConfigurationManagementException>> nodes) throws ConfigurationManagementException {
        CategorizedLocks categorizedLocks = readOutLocks(nodes);
        handleStaleLocks(categorizedLocks.staleLocks());
        if (!categorizedLocks.remoteLocks().isEmpty()) {
            if (!doesUserWantToBreakLocks(categorizedLocks.remoteLocks())) {
                return;
            }
        }
        fLockManager.unlockLocalLocks(categorizedLocks.localLocks());
        fLockManager.breakRemoteLocks(categorizedLocks.remoteLocks());
    }

    private void handleStaleLocks(Collection<SVNLock> staleLocks) throws ConfigurationManagementException {
        if (!staleLocks.isEmpty()) {
            // The exception carries a report with one line per stale lock, so the user can see
            // which files caused the failure.
            throw new SVNKitException("locks.stale.exception", getLockReport(staleLocks));
        }
    }

    /**
     * Blocks until the user picks a button. The result is the Boolean mapped to the chosen button,
     * so Yes gives true and No gives false.
     */
    private boolean doesUserWantToBreakLocks(Collection<SVNLock> locks) {
        String lockReport = getLockReport(locks);
        // LinkedHashMap keeps insertion order, so the dialog shows Yes before No.
        Map<String, Boolean> buttons = new LinkedHashMap<String, Boolean>();
        buttons.put(CompUtilWidgetResources.getString("yes"), true);
        buttons.put(CompUtilWidgetResources.getString("no"), false);
        HTMLMessageDialog dialog = new HTMLMessageDialog(SVNResources.getString("locks.tree.menu.unlock.nonlocal.confirm.title"), SVNResources.getString("locks.tree.menu.unlock.nonlocal.confirm.question") + "\n" + lockReport, HTMLMessageDialog.Type.WARNING, buttons, false, false, fViewContext.getComponent());
        dialog.show();
        return (Boolean) dialog.getResult();
    }

    /**
     * Builds one localized line per lock from its path and owner, each ending in a newline. It is
     * used for both the stale-lock exception and the remote-lock dialog, whatever the parameter
     * name says. An empty collection gives an empty string.
     */
    private String getLockReport(Collection<SVNLock> staleLocks) {
        StringBuilder report = new StringBuilder();
        for (SVNLock lock : staleLocks) {
            report.append(SVNResources.getString("locks.info.lockedBy", lock.getPath(), lock.getOwner())).append("\n");
        }
        return report.toString();
    }

    /**
     * Maps each selected file node to the lock held by its path. The lock manager is then passed
     * in so the categorization can tell local, remote and stale locks apart.
     */
    private CategorizedLocks readOutLocks(Collection<HierarchicalNode<?, ConfigurationManagementException>> nodes) throws ConfigurationManagementException {
        return CategorizedLocks.categorize(
                ListTransformer.transform(getFileNodes(nodes), new SafeTransformer<SVNLockedFileNode, SVNLock>() {
                    public SVNLock transform(SVNLockedFileNode svnLockedFileNode) {
                        return svnLockedFileNode.getContents().getLock();
                    }
                }),
                fLockManager
        );
    }

    /**
     * Selected nodes that are not SVNLockedFileNode, such as parent folder nodes, are mapped to
     * null rather than to a file node.
     */
    private static Collection<SVNLockedFileNode> getFileNodes(Collection<HierarchicalNode<?, ConfigurationManagementException>> children) {
        return ListTransformer.transform(children, new SafeTransformer<HierarchicalNode<?, ConfigurationManagementException>, SVNLockedFileNode>() {
            public SVNLockedFileNode transform(HierarchicalNode<?, ConfigurationManagementException> hierarchicalNode) {
                if (hierarchicalNode instanceof SVNLockedFileNode) {
                    return (SVNLockedFileNode) hierarchicalNode;
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Both enablement and applicability use the same test, the result of getFileNodes on the
     * selection.
     */
    public boolean canPerform(Collection<HierarchicalNode<?, ConfigurationManagementException>> selectedNodes) {
        return !getFileNodes(selectedNodes).isEmpty();
    }

    public boolean isApplicable(Collection<HierarchicalNode<?, ConfigurationManagementException>> selectedNodes) {
        return !getFileNodes(selectedNodes).isEmpty();
    }


    public Icon getIcon() {
        return null;
    }

    /**
     * Serves both as the item's identifier and as the resource key for its display name.
     */
    public static final String ID = "locks.tree.menu.unlock";
}
