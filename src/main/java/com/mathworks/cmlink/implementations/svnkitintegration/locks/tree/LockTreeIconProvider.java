/*
 * Chooses the icon shown for each node of the lock tree. newInstance registers two handlers with
 * the inherited handler-based producer. One handler matches lock parent nodes and picks either a
 * checked-out icon or a closed folder. The other matches locked-file nodes and asks a file icon
 * factory for an icon based on the file name. Each handler claims a node by its runtime type in
 * canHandle, and convert casts to that type, so convert is meant only for nodes that canHandle
 * accepted.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.locks.tree;

import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.SVNLockedUserRoot;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.node.SVNLockParentNode;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.node.SVNLockedFileNode;
import com.mathworks.cmlink.util.icon.FileIconFactory;
import com.mathworks.cmlink.util.icon.OsgiFileIconFactoryProvider;
import com.mathworks.cmlink.util.ui.icon.CmlinkIcons;
import com.mathworks.common.icons.FolderIcon;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler.HandlerBasedIconProducer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler.NodeIconHandler;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.io.File;

import javax.swing.Icon;

public class LockTreeIconProvider extends HandlerBasedIconProducer {
    public static LockTreeIconProvider newInstance() {
        // The cast would fail at runtime if addHandler returned anything other than a
        // LockTreeIconProvider.
        return (LockTreeIconProvider) new LockTreeIconProvider()
                .addHandler(new ParentNodeProvider())
                .addHandler(new FileProvider());
    }

    private static class ParentNodeProvider implements NodeIconHandler {
        public boolean canHandle(HierarchicalNode<? extends Unique, ? extends Exception> node) {
            return node instanceof SVNLockParentNode;
        }

        @Override
        public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> node) {
            // A parent whose contents are an SVNLockedUserRoot gets the checked-out icon; every
            // other parent node falls back to a closed folder.
            if( ((SVNLockParentNode) node).getContents() instanceof SVNLockedUserRoot ) {
                return CmlinkIcons.getCheckedOutIcon();
            }
            return FolderIcon.CLOSED.getIcon();
        }
    }

    private static class FileProvider implements NodeIconHandler {
        private final FileIconFactory fFileIconProvider;

        private FileProvider() {
            // The icon factory is obtained once, when newInstance builds this handler, and is
            // reused for every file node.
            fFileIconProvider = OsgiFileIconFactoryProvider.getInstance().getFileIconFactory().produce();
        }

        public boolean canHandle(HierarchicalNode<? extends Unique, ? extends Exception> node) {
            return node instanceof SVNLockedFileNode;
        }

        @Override
        public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> node) {
            SVNLockedFileNode fileNode = (SVNLockedFileNode) node;
            // The File is built from the locked path's name alone; no working-copy directory is
            // prepended to it.
            return fFileIconProvider.getIcon(new File(fileNode.getContents().getName()));
        }
    }
}
