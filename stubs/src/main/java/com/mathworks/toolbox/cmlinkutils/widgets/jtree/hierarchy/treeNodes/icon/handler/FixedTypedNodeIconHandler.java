// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Gives the same icon to every node of one class.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler;

import javax.swing.Icon;

public class FixedTypedNodeIconHandler<N> extends TypedNodeIconHandler<N> {
    private final Icon fIcon;

    public FixedTypedNodeIconHandler(Class<N> nodeClass, Icon icon) {
        super(nodeClass);
        fIcon = icon;
    }

    @Override
    public Icon transform(N node) {
        return fIcon;
    }
}
