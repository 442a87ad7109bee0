// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A JTree over a hierarchy of HierarchicalNodes: children are read on the executor, sorted, and put in the
// tree on the event thread; a node's HierarchyChangeListener event reloads its part of the tree.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.BasicHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickAction;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class HierarchicalNodeTreeView<E extends Exception> implements ComponentBuilder {
    // Guards against a hierarchy that never ends.
    private static final int MAX_DEPTH = 256;

    protected final JTree fTree;

    private final DefaultTreeModel fModel;
    private final JScrollPane fScrollPane;
    private final HierarchicalNode<?, E> fRootNode;
    private final HierarchicalNodeConditionallySelectableJTreeNodeFactory<E> fNodeFactory;
    private final BasicHierarchicalNodeMenuProvider<E> fMenuProvider;
    private final HierarchicalNodeTransferableProvider<E> fTransferableProvider;
    private final BasicHierarchicalNodeDoubleClickActionProvider<E> fDoubleClickProvider;
    private final IconProducer fIconProducer;
    private final ExceptionHandler fExceptionHandler;
    private final Executor fExecutor;
    private final Comparator<HierarchicalNode<?, E>> fComparator;
    private final Collection<SelectionListener<E>> fListeners = new CopyOnWriteArrayList<SelectionListener<E>>();
    private final AtomicInteger fPendingLoads = new AtomicInteger();
    // Tree nodes whose children have been put in the tree at least once (event thread only).
    private final Set<DefaultMutableTreeNode> fLoaded = new HashSet<DefaultMutableTreeNode>();

    private volatile boolean fAlwaysSelectNewItems = false;
    private volatile boolean fBypassHierarchyMenuConstraint = false;
    private volatile boolean fDisposed = false;
    private boolean fExpandAllWhenLoaded = false;
    private boolean fExpandRootWhenLoaded = false;

    public HierarchicalNodeTreeView(HierarchicalNodeConditionallySelectableJTreeNodeFactory<E> nodeFactory,
                                    HierarchicalNode<?, E> root,
                                    BasicHierarchicalNodeMenuProvider<E> menuProvider,
                                    HierarchicalNodeTransferableProvider<E> transferableProvider,
                                    BasicHierarchicalNodeDoubleClickActionProvider<E> doubleClickProvider,
                                    IconProducer iconProducer,
                                    ExceptionHandler exceptionHandler,
                                    Executor executor,
                                    Comparator<HierarchicalNode<?, E>> comparator) {
        fNodeFactory = nodeFactory;
        fRootNode = root;
        fMenuProvider = menuProvider;
        fTransferableProvider = transferableProvider;
        fDoubleClickProvider = doubleClickProvider;
        fIconProducer = iconProducer;
        fExceptionHandler = exceptionHandler;
        fExecutor = executor;
        fComparator = comparator;

        DefaultMutableTreeNode rootTreeNode = createTreeNode(root);
        fModel = new DefaultTreeModel(rootTreeNode, true);
        fTree = new JTree(fModel);
        fTree.setSelectionModel(new SelectableOnlySelectionModel());
        fTree.setCellRenderer(new NodeRenderer());
        fTree.setShowsRootHandles(true);
        fTree.addTreeSelectionListener(event -> fireSelection());
        fTree.addMouseListener(new MouseHandler());
        fTree.setTransferHandler(new NodeTransferHandler());
        if (!GraphicsEnvironment.isHeadless()) {
            fTree.setDragEnabled(true);
        }
        fScrollPane = new JScrollPane(fTree);

        scheduleLoad(rootTreeNode, root);
    }

    @Override
    public JComponent getComponent() {
        return fScrollPane;
    }

    public void setName(String name) {
        fTree.setName(name);
    }

    public List<HierarchicalNode<?, E>> getSelectedNodes() {
        List<HierarchicalNode<?, E>> nodes = new ArrayList<HierarchicalNode<?, E>>();
        TreePath[] paths = fTree.getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                nodes.add(nodeOf(path.getLastPathComponent()));
            }
        }
        return nodes;
    }

    public void addListener(SelectionListener<E> listener) {
        fListeners.add(listener);
    }

    public void removeListener(SelectionListener<E> listener) {
        fListeners.remove(listener);
    }

    // When the hierarchy reloads, the nodes that came new are selected.
    public void setAlwaysSelectNewItems(boolean alwaysSelectNewItems) {
        fAlwaysSelectNewItems = alwaysSelectNewItems;
    }

    // Offer every applicable menu entry, whatever value type the selected nodes hold.
    public void setBypassHierarchyMenuConstraint(boolean bypass) {
        fBypassHierarchyMenuConstraint = bypass;
    }

    // Expands every node, including those still being read.
    public void expandAll() {
        onEventThread(() -> {
            expandAllNow();
            if (fPendingLoads.get() > 0) {
                fExpandAllWhenLoaded = true;
            }
        });
    }

    // Expands the root and its children, including those still being read.
    public void expandRootTreeNodes() {
        onEventThread(() -> {
            expandRootNow();
            if (fPendingLoads.get() > 0) {
                fExpandRootWhenLoaded = true;
            }
        });
    }

    public void dispose() {
        fDisposed = true;
        fListeners.clear();
        fRootNode.dispose();
    }

    public interface SelectionListener<E extends Exception> {
        void nodeSelected(Iterable<HierarchicalNode<?, E>> nodes);
    }

    private DefaultMutableTreeNode createTreeNode(HierarchicalNode<?, E> node) {
        DefaultMutableTreeNode treeNode = fNodeFactory.createTreeNode(node);
        listen(treeNode, node);
        return treeNode;
    }

    private void listen(DefaultMutableTreeNode treeNode, HierarchicalNode<?, E> node) {
        node.addListener(new HierarchyChangeListener() {
            @Override
            public void childrenChanged() {
                if (!fDisposed && treeNode.getUserObject() == node) {
                    scheduleLoad(treeNode, node);
                }
            }
        });
    }

    private void scheduleLoad(DefaultMutableTreeNode treeNode, HierarchicalNode<?, E> node) {
        fPendingLoads.incrementAndGet();
        try {
            fExecutor.execute(() -> {
                Snapshot<E> snapshot = null;
                try {
                    snapshot = read(node, 0);
                } finally {
                    Snapshot<E> loaded = snapshot;
                    SwingUtilities.invokeLater(() -> applyLoaded(treeNode, node, loaded));
                }
            });
        } catch (RejectedExecutionException exception) {
            fPendingLoads.decrementAndGet();
            handle(exception);
        }
    }

    // Reads the node's children and theirs, sorted; a node whose children cannot be read is left as it is.
    private Snapshot<E> read(HierarchicalNode<?, E> node, int depth) {
        if (node.isLeaf() || depth > MAX_DEPTH) {
            return new Snapshot<E>(node, null);
        }
        List<HierarchicalNode<?, E>> children;
        try {
            List<HierarchicalNode<?, E>> found = node.getChildren();
            children = found == null ? new ArrayList<HierarchicalNode<?, E>>() : new ArrayList<HierarchicalNode<?, E>>(found);
            children.removeIf(child -> child == null);
            if (fComparator != null) {
                children.sort(fComparator);
            }
        } catch (Exception exception) {
            handle(exception);
            return new Snapshot<E>(node, null);
        }
        List<Snapshot<E>> snapshots = new ArrayList<Snapshot<E>>();
        for (HierarchicalNode<?, E> child : children) {
            snapshots.add(read(child, depth + 1));
        }
        return new Snapshot<E>(node, snapshots);
    }

    private void applyLoaded(DefaultMutableTreeNode treeNode, HierarchicalNode<?, E> node, Snapshot<E> snapshot) {
        int remaining = fPendingLoads.decrementAndGet();
        if (!fDisposed && snapshot != null && treeNode.getRoot() == fModel.getRoot() && treeNode.getUserObject() == node) {
            TreePath path = new TreePath(treeNode.getPath());
            List<TreePath> expanded = new ArrayList<TreePath>();
            Enumeration<TreePath> expandedPaths = fTree.getExpandedDescendants(path);
            if (expandedPaths != null) {
                expanded.addAll(Collections.list(expandedPaths));
            }
            TreePath[] selected = fTree.getSelectionPaths();
            List<DefaultMutableTreeNode> fresh = new ArrayList<DefaultMutableTreeNode>();

            rebuild(treeNode, snapshot, fLoaded.contains(treeNode), fresh);
            fModel.nodeStructureChanged(treeNode);

            for (TreePath expandedPath : expanded) {
                if (isAttached(expandedPath)) {
                    fTree.expandPath(expandedPath);
                }
            }
            restoreSelection(selected, fresh);
        }
        if (remaining == 0) {
            if (fExpandAllWhenLoaded) {
                fExpandAllWhenLoaded = false;
                expandAllNow();
            }
            if (fExpandRootWhenLoaded) {
                fExpandRootWhenLoaded = false;
                expandRootNow();
            }
        }
    }

    // Makes the tree node's children match the snapshot, keeping the tree nodes of children still there.
    private void rebuild(DefaultMutableTreeNode treeNode, Snapshot<E> snapshot, boolean wasLoaded,
                         List<DefaultMutableTreeNode> fresh) {
        if (snapshot.fChildren == null) {
            return;
        }
        List<DefaultMutableTreeNode> old = new ArrayList<DefaultMutableTreeNode>();
        for (int i = 0; i < treeNode.getChildCount(); i++) {
            old.add((DefaultMutableTreeNode) treeNode.getChildAt(i));
        }
        List<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>();
        for (Snapshot<E> child : snapshot.fChildren) {
            DefaultMutableTreeNode match = takeMatch(old, child.fNode);
            boolean childWasLoaded = false;
            if (match == null) {
                match = createTreeNode(child.fNode);
                if (wasLoaded) {
                    fresh.add(match);
                }
            } else {
                childWasLoaded = fLoaded.contains(match);
                if (match.getUserObject() != child.fNode) {
                    match.setUserObject(child.fNode);
                    match.setAllowsChildren(!child.fNode.isLeaf());
                    listen(match, child.fNode);
                }
            }
            children.add(match);
            rebuild(match, child, childWasLoaded, fresh);
        }
        for (DefaultMutableTreeNode gone : old) {
            forget(gone);
        }
        treeNode.removeAllChildren();
        for (DefaultMutableTreeNode child : children) {
            treeNode.add(child);
        }
        fLoaded.add(treeNode);
    }

    // The old tree node holding this very node, or else one holding a node of the same class, contents and name.
    private DefaultMutableTreeNode takeMatch(List<DefaultMutableTreeNode> old, HierarchicalNode<?, E> node) {
        for (Iterator<DefaultMutableTreeNode> it = old.iterator(); it.hasNext(); ) {
            DefaultMutableTreeNode candidate = it.next();
            if (candidate.getUserObject() == node) {
                it.remove();
                return candidate;
            }
        }
        String key = keyOf(node);
        for (Iterator<DefaultMutableTreeNode> it = old.iterator(); it.hasNext(); ) {
            DefaultMutableTreeNode candidate = it.next();
            if (key.equals(keyOf(nodeOf(candidate)))) {
                it.remove();
                return candidate;
            }
        }
        return null;
    }

    private void forget(DefaultMutableTreeNode gone) {
        Enumeration<?> descendants = gone.breadthFirstEnumeration();
        while (descendants.hasMoreElements()) {
            fLoaded.remove(descendants.nextElement());
        }
    }

    private void restoreSelection(TreePath[] selected, List<DefaultMutableTreeNode> fresh) {
        List<TreePath> paths = new ArrayList<TreePath>();
        if (fAlwaysSelectNewItems) {
            for (DefaultMutableTreeNode node : fresh) {
                if (fNodeFactory.isSelectable(nodeOf(node))) {
                    paths.add(new TreePath(node.getPath()));
                }
            }
        }
        if (paths.isEmpty() && selected != null) {
            for (TreePath path : selected) {
                if (isAttached(path)) {
                    paths.add(path);
                }
            }
        }
        if (paths.isEmpty()) {
            fTree.clearSelection();
        } else {
            fTree.setSelectionPaths(paths.toArray(new TreePath[0]));
            fTree.scrollPathToVisible(paths.get(0));
        }
    }

    private boolean isAttached(TreePath path) {
        if (path.getPathComponent(0) != fModel.getRoot()) {
            return false;
        }
        for (int i = 1; i < path.getPathCount(); i++) {
            if (((DefaultMutableTreeNode) path.getPathComponent(i)).getParent() != path.getPathComponent(i - 1)) {
                return false;
            }
        }
        return true;
    }

    private void expandAllNow() {
        for (int row = 0; row < fTree.getRowCount(); row++) {
            fTree.expandRow(row);
        }
    }

    private void expandRootNow() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) fModel.getRoot();
        TreePath rootPath = new TreePath(root);
        fTree.expandPath(rootPath);
        for (int i = 0; i < root.getChildCount(); i++) {
            fTree.expandPath(rootPath.pathByAddingChild(root.getChildAt(i)));
        }
    }

    private void fireSelection() {
        List<HierarchicalNode<?, E>> nodes = getSelectedNodes();
        for (SelectionListener<E> listener : fListeners) {
            listener.nodeSelected(nodes);
        }
    }

    private void handle(Exception exception) {
        if (fExceptionHandler != null) {
            fExceptionHandler.handle(exception);
        }
    }

    @SuppressWarnings("unchecked")
    private HierarchicalNode<?, E> nodeOf(Object treeNode) {
        return (HierarchicalNode<?, E>) ((DefaultMutableTreeNode) treeNode).getUserObject();
    }

    private static String keyOf(HierarchicalNode<?, ?> node) {
        Unique contents = node.getContents();
        return node.getClass().getName() + "\n" + (contents == null ? "" : contents.getUUID()) + "\n" + node.getName();
    }

    private static void onEventThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    // The context menu for the nodes under the mouse: the selection if the click was on it, a clicked node that
    // cannot be selected on its own, or the root when the click was on no node.
    private void showMenu(MouseEvent event) {
        TreePath path = fTree.getPathForLocation(event.getX(), event.getY());
        List<HierarchicalNode<?, E>> targets;
        if (path == null) {
            fTree.clearSelection();
            targets = new ArrayList<HierarchicalNode<?, E>>(Collections.singletonList(fRootNode));
        } else if (fTree.isPathSelected(path)) {
            targets = getSelectedNodes();
        } else if (fNodeFactory.isSelectable(nodeOf(path.getLastPathComponent()))) {
            fTree.setSelectionPath(path);
            targets = getSelectedNodes();
        } else {
            targets = new ArrayList<HierarchicalNode<?, E>>(Collections.singletonList(nodeOf(path.getLastPathComponent())));
        }
        if (fMenuProvider == null) {
            return;
        }
        JPopupMenu menu = new JPopupMenu();
        for (HierarchicalNodeMenuItem<?, E> item : fMenuProvider.getApplicableItems(targets, fBypassHierarchyMenuConstraint)) {
            JMenuItem menuItem = new JMenuItem(item.getName(), item.getIcon());
            menuItem.setName(item.getID());
            menuItem.setEnabled(item.canPerform(targets));
            menuItem.addActionListener(action -> perform(item, targets));
            menu.add(menuItem);
        }
        if (menu.getComponentCount() > 0) {
            menu.show(fTree, event.getX(), event.getY());
        }
    }

    private void perform(HierarchicalNodeMenuItem<?, E> item, List<HierarchicalNode<?, E>> targets) {
        Runnable action = () -> {
            try {
                item.performAction(targets);
            } catch (Exception exception) {
                handle(exception);
            }
        };
        if (item.needsSwing()) {
            action.run();
        } else {
            fExecutor.execute(action);
        }
    }

    private void doubleClicked(MouseEvent event) {
        TreePath path = fTree.getPathForLocation(event.getX(), event.getY());
        if (path == null || fDoubleClickProvider == null) {
            return;
        }
        HierarchicalNode<?, E> node = nodeOf(path.getLastPathComponent());
        HierarchicalNodeDoubleClickAction<E> action = fDoubleClickProvider.getActionFor(node);
        if (action != null) {
            fExecutor.execute(() -> {
                try {
                    action.performAction(node);
                } catch (Exception exception) {
                    handle(exception);
                }
            });
        }
    }

    private static final class Snapshot<E extends Exception> {
        private final HierarchicalNode<?, E> fNode;
        // Null for a leaf, or for a node whose children could not be read.
        private final List<Snapshot<E>> fChildren;

        Snapshot(HierarchicalNode<?, E> node, List<Snapshot<E>> children) {
            fNode = node;
            fChildren = children;
        }
    }

    // Leaves out the paths of nodes that may not be selected; a click on only such nodes changes nothing.
    private class SelectableOnlySelectionModel extends DefaultTreeSelectionModel {
        @Override
        public void setSelectionPaths(TreePath[] paths) {
            TreePath[] selectable = filter(paths);
            if (paths != null && paths.length > 0 && selectable.length == 0) {
                return;
            }
            super.setSelectionPaths(selectable);
        }

        @Override
        public void addSelectionPaths(TreePath[] paths) {
            super.addSelectionPaths(filter(paths));
        }

        private TreePath[] filter(TreePath[] paths) {
            List<TreePath> selectable = new ArrayList<TreePath>();
            if (paths != null) {
                for (TreePath path : paths) {
                    if (path != null && fNodeFactory.isSelectable(nodeOf(path.getLastPathComponent()))) {
                        selectable.add(path);
                    }
                }
            }
            return selectable.toArray(new TreePath[0]);
        }
    }

    private class NodeRenderer extends DefaultTreeCellRenderer {
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
            if (!(userObject instanceof HierarchicalNode)) {
                return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            }
            HierarchicalNode<?, E> node = nodeOf(value);
            super.getTreeCellRendererComponent(tree, node.getName(), selected, expanded, leaf, row, hasFocus);
            if (fIconProducer != null) {
                try {
                    Icon icon = fIconProducer.convert(node);
                    if (icon != null) {
                        setIcon(icon);
                    }
                } catch (RuntimeException exception) {
                    // The look and feel's icon stays.
                }
            }
            return this;
        }
    }

    private class MouseHandler extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent event) {
            if (event.isPopupTrigger()) {
                showMenu(event);
            }
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            if (event.isPopupTrigger()) {
                showMenu(event);
            }
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            if (event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event)) {
                doubleClicked(event);
            }
        }
    }

    private class NodeTransferHandler extends TransferHandler {
        @Override
        public int getSourceActions(JComponent component) {
            return COPY;
        }

        @Override
        protected Transferable createTransferable(JComponent component) {
            List<HierarchicalNode<?, E>> nodes = getSelectedNodes();
            if (nodes.isEmpty() || fTransferableProvider == null) {
                return null;
            }
            return fTransferableProvider.createTransferable(nodes);
        }
    }
}
