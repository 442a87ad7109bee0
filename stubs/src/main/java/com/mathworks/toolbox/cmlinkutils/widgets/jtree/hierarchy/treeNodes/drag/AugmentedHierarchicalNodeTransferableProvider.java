// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Uses the first of its providers that has data for the nodes; failing that, the nodes' names as text, one a line.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class AugmentedHierarchicalNodeTransferableProvider<E extends Exception>
        implements HierarchicalNodeTransferableProvider<E> {
    private final List<HierarchicalNodeTransferableProvider<E>> fProviders;

    @SafeVarargs
    public AugmentedHierarchicalNodeTransferableProvider(HierarchicalNodeTransferableProvider<E>... providers) {
        fProviders = new ArrayList<HierarchicalNodeTransferableProvider<E>>(Arrays.asList(providers));
    }

    @Override
    public Transferable createTransferable(Collection<HierarchicalNode<?, E>> nodes) {
        for (HierarchicalNodeTransferableProvider<E> provider : fProviders) {
            Transferable transferable = provider.createTransferable(nodes);
            if (transferable != null) {
                return transferable;
            }
        }
        if (nodes.isEmpty()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (HierarchicalNode<?, E> node : nodes) {
            text.append(text.length() == 0 ? "" : "\n").append(node.getName());
        }
        return new StringSelection(text.toString());
    }
}
