// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Asks its handlers in the order they were added; the first that can handle a node gives its icon.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

public class HandlerBasedIconProducer implements IconProducer {
    private final List<NodeIconHandler> fHandlers = new CopyOnWriteArrayList<NodeIconHandler>();

    public HandlerBasedIconProducer addHandler(NodeIconHandler handler) {
        fHandlers.add(handler);
        return this;
    }

    @Override
    public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> node) {
        for (NodeIconHandler handler : fHandlers) {
            if (handler.canHandle(node)) {
                return handler.convert(node);
            }
        }
        return null;
    }
}
