/*
 * Represents one repository location as a Swing tree node whose child directories are fetched off
 * the event thread the first time they are needed. Until the load finishes, each child query sees
 * a single loading placeholder. The first query starts at most one background load per node, using
 * an atomic flag. The load stores the sorted children, or one error node carrying the failure's
 * message, and then posts a structure-changed event for this node to the event thread so the tree
 * asks again. Leaf status comes from whether the location is a directory.
 */
package com.mathworks.cmlink.implementations.svncore.ui.repository;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.SVNCoreFileLocation;
import com.mathworks.cmlink.implementations.svncore.SVNCoreRepository;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.util.CMExecutorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

class SVNCoreRepositoryTreeNode implements TreeNode
{
    private final SVNCoreRepository fRepository;
    private final SVNCoreFileLocation fLocation;
    private final SVNCoreRepositoryTreeNode fParent;
    private final SVNCoreRepositoryBrowser.SVNRepositoryTreeModel fTreeModel;

    /**
     * Separator used to split the path when computing the display name.
     */
    private static final String REPOSITORY_SEPARATOR = "/";

    // Null until the child directories have been loaded asynchronously.
    private AtomicReference<List<TreeNode>> fChildNodes =
        new AtomicReference<List<TreeNode>>();

    /**
     * Set once and never cleared, so each node loads at most once; after a failure its error node
     * stays until a new tree is built.
     */
    private final AtomicBoolean fAsyncChildPopulationStarted = new AtomicBoolean(false);

    /**
     * The tree model is passed down to every child so each can fire its own refresh event.
     */
    SVNCoreRepositoryTreeNode(SVNCoreFileLocation location,
                              SVNCoreRepositoryTreeNode parent,
                              SVNCoreRepository repository,
                              SVNCoreRepositoryBrowser.SVNRepositoryTreeModel treeModel)
    {
        fLocation = location;
        fParent = parent;
        fRepository = repository;
        fTreeModel = treeModel;
    }


    public String getPath()
    {
        return fLocation.getPath();
    }

    /**
     * An index past the end yields a new empty node instead of throwing, which covers indexes left
     * over from a list that has since changed.
     */
    public TreeNode getChildAt(int childIndex)
    {
        final List<TreeNode> childNodes = getChildNodes();
        if ( childNodes.size() > childIndex)
        {
            return childNodes.get(childIndex);
        }
        else
        {
            return new DefaultMutableTreeNode("");
        }
    }

    public int getChildCount()
    {
        // Reports 1 while loading, because of the placeholder, and the real count once the list is
        // stored.
        return getChildNodes().size();
    }

    public TreeNode getParent()
    {
        return fParent;
    }

    public int getIndex(TreeNode node)
    {
        // While loading, a fresh placeholder list is built on each call, so every lookup returns
        // -1.
        return getChildNodes().indexOf(node);
    }

    public boolean getAllowsChildren()
    {
        return !isLeaf();
    }

    /**
     * A file location is a leaf and is never expanded, so its children are never loaded.
     */
    public boolean isLeaf()
    {
        return !fLocation.isDir();
    }

    /**
     * The enumeration runs over the list captured at call time, so a load finishing
     * mid-enumeration does not affect it.
     */
    public Enumeration<TreeNode> children()
    {
        final Iterator<TreeNode> iterator = getChildNodes().iterator();
        return new Enumeration<TreeNode>()
        {
            public boolean hasMoreElements()
            {
                return iterator.hasNext();
            }

            public TreeNode nextElement()
            {
                return iterator.next();
            }
        };
    }

    public String toString()
    {
        final String[] components = fLocation.getPath().split(REPOSITORY_SEPARATOR);
        if (components.length > 0 && ! components[components.length - 1].isEmpty())
        {
            return components[components.length - 1];
        }
        else if (components.length > 1)
        {
            return components[components.length - 2];
        }
        else
        {
            return "";
        }
    }

    /**
     * Every tree query goes through here, so the first query of any kind starts the load.
     */
    private List<TreeNode> getChildNodes()
    {
        List<TreeNode> childNodes = fChildNodes.get();

        if (childNodes == null)
        {
            populateChildNodesAsynchronously();
            // A new single-element list each time, so nothing is cached until the real children
            // are stored.
            return Arrays.<TreeNode>asList(new LoadingNode());
        }
        else
        {
            return childNodes;
        }
    }

    private void populateChildNodesAsynchronously()
    {
        // Only the caller that switches the flag from false to true starts the load; any racing or
        // later caller returns at once.
        if (!fAsyncChildPopulationStarted.compareAndSet(false, true))
        {
            return;
        }

        // Runs on the shared executor so a slow repository query never blocks the event thread.
        CMExecutorService.getExecutor().execute(new Runnable()
        {

            public void run()
            {
                List<TreeNode> newChildNodes;
                try
                {
                    // Copied into an ArrayList so the result can be sorted in place.
                    final List<SVNCoreFileLocation> childLocations =
                        new ArrayList<SVNCoreFileLocation>(fRepository.getRootDirectoriesInRepository(fLocation));
                    // Sorted before any node is built, so the tree shows children in comparator
                    // order.
                    Collections.sort(childLocations, new Comparator<SVNCoreFileLocation>()
                        {
                            public int compare(SVNCoreFileLocation a, SVNCoreFileLocation b)
                            {
                                return a.getPath().compareTo(b.toString());
                            }
                        });
                    newChildNodes = new ArrayList<TreeNode>();
                    for (SVNCoreFileLocation childLocation : childLocations)
                    {
                        newChildNodes.add(new SVNCoreRepositoryTreeNode(childLocation,
                                                                        SVNCoreRepositoryTreeNode.this,
                                                                        fRepository,
                                                                        fTreeModel));
                    }
                }
                catch (ConfigurationManagementException e)
                {
                    newChildNodes = new ArrayList<TreeNode>();
                    newChildNodes.add(new ErrorNode(e));
                }

                // Stored before the refresh is posted, so when the tree re-queries it finds the
                // real children.
                fChildNodes.set(newChildNodes);
                updateNode();
            }
        });
    }

    private void updateNode()
    {
        // Model events must fire on the event thread, so the notification is posted there from the
        // worker thread.
        SwingUtilities.invokeLater(new Runnable() {

            public void run()
            {
                // getPathToRoot walks getParent up to the root node, which is why the root has a
                // null parent.
                final TreeNode[] path = fTreeModel.getPathToRoot(SVNCoreRepositoryTreeNode.this);
                // Null indices and children mark this node's whole subtree as changed, so the tree
                // rereads it.
                fTreeModel.fireTreeStructureChanged(SVNCoreRepositoryTreeNode.this, path, null, null);
            }
        });
    }

    /**
     * Placeholder row whose text is the loading resource string.
     */
    private static class LoadingNode extends DefaultMutableTreeNode
    {
        LoadingNode()
        {
            super(SVNResources.getString("ui.repoBrowser.node.loading"));
        }
    }

    /**
     * Error row showing the failed query's message; its class keeps selection from treating it as
     * a repository path.
     */
    private static class ErrorNode extends DefaultMutableTreeNode
    {
        ErrorNode(ConfigurationManagementException exception)
        {
            super(exception.getMessage());
        }
    }
}
