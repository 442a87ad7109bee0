/*
 * Shows the contents of an SVN repository as a lazily loaded tree and reports which node the user
 * selects. Each time the source path model changes, a new tree model rooted at that path is built
 * and its scroll pane replaces the previous tree in the layout. Selecting a repository node writes
 * that node's path into the target path model. A listener on the target model keeps a read-only,
 * wrapping text area under the tree showing the selected URL. The tree nodes load their children
 * in the background and refresh themselves through the tree model's structure-changed event.
 */
package com.mathworks.cmlink.implementations.svncore.ui.repository;

import com.mathworks.cmlink.implementations.svncore.SVNCoreFileLocation;
import com.mathworks.cmlink.implementations.svncore.SVNCoreRepository;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.util.path.PathChangeListener;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTree;

import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class SVNCoreRepositoryBrowser implements Widget
{
    /**
     * Root panel with a GroupLayout: tree area on top, selected-URL text below.
     */
    private final JPanel fRoot = new JPanel();
    private final SVNCoreRepository fRepository;

    /**
     * Not final because each path change swaps in a new scroll pane, and the next swap must find
     * the current one in the layout.
     */
    private JComponent fTreeHolder;

    public SVNCoreRepositoryBrowser(final RepositoryPathModel pathModel,
                                    final RepositoryPathModel targetRepositoryPath,
                                    final SVNCoreRepository repository)
    {
        fRepository = repository;

        final JTextArea selectedPathLabel = new MJTextArea();
        selectedPathLabel.setOpaque(false);
        selectedPathLabel.setWrapStyleWord(true);
        selectedPathLabel.setLineWrap(true);
        selectedPathLabel.setEditable(false);

        // Empty placeholder holding the tree's place in the layout until the first path change.
        fTreeHolder = new MJLabel("");

        final GroupLayout groupLayout = new GroupLayout(fRoot);
        fRoot.setLayout(groupLayout);
        // The text area may grow to any width but starts at its preferred width, and shares the
        // column with the tree area.
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup()
            .addComponent(fTreeHolder)
            .addComponent(selectedPathLabel, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE));
        // The tree area takes all spare height, while the text area stays at exactly its preferred
        // height.
        groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
            .addComponent(fTreeHolder, 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
            .addComponent(selectedPathLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));

        // No tree appears until the source path model fires its first change.
        pathModel.addListener(new PathChangeListener() {
            public void pathChanged(String newPath, Object sender)
            {
                final SVNCoreFileLocation location = new SVNCoreFileLocation(newPath);

                // The throwaway root exists only because the model must be built before the real
                // root, which needs the model to fire refresh events.
                final SVNRepositoryTreeModel treeModel =
                    new SVNRepositoryTreeModel(new DefaultMutableTreeNode());
                // A null parent marks this node as the root, so getPathToRoot stops there.
                treeModel.setRoot(new SVNCoreRepositoryTreeNode(location,
                                                                null,
                                                                fRepository,
                                                                treeModel));

                final JTree newTree = new MJTree(treeModel);
                newTree.setName("RepositoryBrowserTree");
                final DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
                renderer.setLeafIcon(DocumentIcon.DOCUMENT_NON_MAC.getIcon());
                newTree.setCellRenderer(renderer);
                final MJScrollPane newTreeHolder = new MJScrollPane(newTree);
                // Replacing before the field is reassigned matters: replace must find the
                // component now in the layout, or the old tree would stay on screen.
                groupLayout.replace(fTreeHolder, newTreeHolder);
                fTreeHolder = newTreeHolder;

                newTree.addTreeSelectionListener(new TreeSelectionListener() {

                    public void valueChanged(TreeSelectionEvent e)
                    {
                        // Only the last component of the selection path is used, so just the
                        // deepest selected node counts.
                        final Object node = e.getPath().getLastPathComponent();
                        // Placeholder and error rows are plain DefaultMutableTreeNode instances,
                        // so selecting them leaves the target path unchanged.
                        if ( node instanceof SVNCoreRepositoryTreeNode)
                        {
                            final SVNCoreRepositoryTreeNode treeNode =
                                    (SVNCoreRepositoryTreeNode) node;
                            targetRepositoryPath.setPath(treeNode.getPath());
                        }
                    }
                });
            }
        });

        // Every target path change, including those made by tree selection above, rewrites the
        // text under the tree.
        targetRepositoryPath.addListener(new PathChangeListener()
        {
            public void pathChanged(String newPath, Object sender)
            {
                selectedPathLabel.setText(SVNResources.getString("ui.repoBrowser.selectedURL",newPath));
            }
        });
    }

    /**
     * Non-static inner class so tree nodes in this package can hold it and call its widened
     * structure-change method.
     */
    class SVNRepositoryTreeModel extends DefaultTreeModel
    {
        SVNRepositoryTreeModel(TreeNode node)
        {
            super(node);
        }


        // Overridden so that tree nodes in this package can fire structure changes.
        protected void fireTreeStructureChanged(Object source,
                                                Object[] path,
                                                int[] childIndices,
                                                Object[] children)
        {
            // Only delegates to DefaultTreeModel; the behaviour is unchanged.
            super.fireTreeStructureChanged(source, path, childIndices, children);
        }

    }

    /**
     * Returns the same panel for the widget's whole life, even as the tree inside it is replaced.
     */
    public Component getComponent()
    {
        return fRoot;
    }

}
