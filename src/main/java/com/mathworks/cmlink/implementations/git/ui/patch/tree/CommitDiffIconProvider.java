/*
 * Chooses the icon drawn for each node of the commit diff tree by registering one handler per node
 * type with a handler-based producer. The root node always shows the modified status icon, and
 * each folder node shows the closed folder icon. Each file node gets an icon for its file type,
 * derived from its name and prefixed with a status badge for how the diff changed it.
 */
package com.mathworks.cmlink.implementations.git.ui.patch.tree;

import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.implementations.git.ui.patch.tree.nodes.CommitDiffParentNode;
import com.mathworks.cmlink.implementations.git.ui.patch.tree.nodes.CommitDiffPathNode;
import com.mathworks.cmlink.implementations.git.ui.patch.tree.nodes.CommitDiffRootNode;
import com.mathworks.cmlink.util.icon.FileIconFactory;
import com.mathworks.cmlink.util.icon.OsgiFileIconFactoryProvider;
import com.mathworks.cmlink.util.ui.icon.CmlinkIcons;
import com.mathworks.common.icons.FolderIcon;
import com.mathworks.toolbox.cmlinkutils.icon.IconConcatonator;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler.FixedTypedNodeIconHandler;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler.HandlerBasedIconProducer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler.TypedNodeIconHandler;

import java.io.File;

import javax.swing.Icon;

import org.eclipse.jgit.diff.DiffEntry;

class CommitDiffIconProvider extends HandlerBasedIconProducer
{
    /**
     * Builds the producer with its three handlers; the cast narrows the value returned by the last
     * addHandler call back to this subclass.
     */
    public static CommitDiffIconProvider newInstance()
    {
        return (CommitDiffIconProvider) new CommitDiffIconProvider()
            .addHandler(new FixedTypedNodeIconHandler(CommitDiffRootNode.class, CmlinkIcons.getIcon(LocalStatus.MODIFIED)))
            .addHandler(new FixedTypedNodeIconHandler(CommitDiffParentNode.class, FolderIcon.CLOSED.getIcon()))
            .addHandler(new DiffFileIconProvider());
    }

    private static class DiffFileIconProvider extends TypedNodeIconHandler<CommitDiffPathNode>
    {
        /**
         * Created once when the handler is constructed and reused for every file node it draws.
         */
        FileIconFactory iFileIconProvider =
            OsgiFileIconFactoryProvider.getInstance().getFileIconFactory().produce();

        DiffFileIconProvider()
        {
            super(CommitDiffPathNode.class);
        }

        @Override
        public Icon transform(final CommitDiffPathNode input)
        {
            // The File is built from the leaf name alone, not from a work-tree path, so the icon
            // depends only on the name.
            final Icon fileIcon = iFileIconProvider.getIcon(new File(input.getContents().getName()));

            final Icon changeIcon = getChangeIcon(input.getContents().getDiffEntry().getChangeType());

            // When the change type has no badge, the plain file icon is used; otherwise the badge
            // is placed before the file icon in one combined icon.
            return changeIcon == null ? fileIcon : new IconConcatonator().addIcon(changeIcon).addIcon(fileIcon).generate();
        }

        private Icon getChangeIcon(final DiffEntry.ChangeType changeType)
        {
            // Copies share the added badge and renames share the modified badge, so five change
            // types map onto three status icons.
            switch (changeType)
            {
            case ADD:
                return CmlinkIcons.getIcon(LocalStatus.ADDED);
            case COPY:
                return CmlinkIcons.getIcon(LocalStatus.ADDED);
            case DELETE:
                return CmlinkIcons.getIcon(LocalStatus.DELETED);
            case MODIFY:
                return CmlinkIcons.getIcon(LocalStatus.MODIFIED);
            case RENAME:
                return CmlinkIcons.getIcon(LocalStatus.MODIFIED);
            // Any other change type yields null, and so the file icon is shown with no badge.
            default:
                return null;
            }
        }
    }
}
