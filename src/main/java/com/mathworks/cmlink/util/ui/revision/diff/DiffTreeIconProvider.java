/*
 * Supplies tree icons for diff tree nodes. newInstance registers a single handler, typed to
 * DiffTreeEntryNode. That handler gives ParentPath entries a closed-folder icon, and gives
 * ChangePath entries a change-status icon joined with a file or folder icon. Every other entry
 * type gets no icon.
 */
package com.mathworks.cmlink.util.ui.revision.diff;

import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.change.ChangePath;
import com.mathworks.cmlink.util.icon.FileIconFactory;
import com.mathworks.cmlink.util.icon.OsgiFileIconFactoryProvider;
import com.mathworks.cmlink.util.tree.ParentPath;
import com.mathworks.cmlink.util.ui.icon.CmlinkIcons;
import com.mathworks.common.icons.FolderIcon;
import com.mathworks.toolbox.cmlinkutils.icon.IconConcatonator;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler.HandlerBasedIconProducer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler.TypedNodeIconHandler;

import java.io.File;

import javax.swing.Icon;

public class DiffTreeIconProvider
    extends HandlerBasedIconProducer {

    public static DiffTreeIconProvider newInstance() {
        final DiffTreeIconProvider producer = new DiffTreeIconProvider();
        return (DiffTreeIconProvider) producer.addHandler(new ChangePathIconProvider());
    }

    public static class ChangePathIconProvider
        extends TypedNodeIconHandler<DiffTreeEntryNode> {

        /**
         * The file icon factory is obtained once, when each handler is created, and is then reused
         * for every file entry.
         */
        FileIconFactory iFileIconProvider =
            OsgiFileIconFactoryProvider.getInstance().getFileIconFactory().produce();

        public ChangePathIconProvider() {super(DiffTreeEntryNode.class);}

        @Override
        public Icon transform(DiffTreeEntryNode aValue) {
            final PathEntry entry = aValue.getContents();
            // ParentPath is checked before ChangePath, so an entry that is both would get the
            // plain folder icon.
            if (entry instanceof ParentPath) {
                return FolderIcon.CLOSED.getIcon();
            }
            if (entry instanceof ChangePath) {
                return getIconFor((ChangePath) entry);
            }
            // No icon for other entry types
            return null;
        }

        public Icon getIconFor(final ChangePath path) {
            // The change icon comes first and the file or folder icon second. The change icon is
            // null for the root and for change types other than added, deleted or changed.
            return IconConcatonator.concatonate(getChangeIcon(path.getChangeType()),
                                                getFileIcon(path));
        }

        private Icon getFileIcon(final ChangePath path) {
            if (path.isFile()) {
                // The File is built from the entry's name only, not a full location, so the chosen
                // icon depends only on the file name.
                return iFileIconProvider.getIcon(new File(path.getName()));
            }
            return FolderIcon.CLOSED.getIcon();
        }

        private Icon getChangeIcon(final ChangeType aChangeType) {
            // This guard is needed because a switch on a null enum throws NullPointerException,
            // and the root entry created by DiffTreeFactory has a null change type.
            if (aChangeType == null) {
                return null;
            }

            switch (aChangeType) {
                case ADDED:
                    return CmlinkIcons.getIcon(LocalStatus.ADDED);
                case DELETED:
                    return CmlinkIcons.getIcon(LocalStatus.DELETED);
                // The CHANGED change type is shown with the MODIFIED local-status icon. Any other
                // change type falls through to no status icon.
                case CHANGED:
                    return CmlinkIcons.getIcon(LocalStatus.MODIFIED);
                default:
                    return null;
            }
        }
    }
}
