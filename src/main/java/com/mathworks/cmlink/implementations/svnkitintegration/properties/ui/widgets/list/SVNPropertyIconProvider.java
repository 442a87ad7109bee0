/*
 * Chooses tree icons by node contents. Every property entry gets the same fixed SVN property icon,
 * and files get the icon MLFileIconUtils gives, told whether the file is a directory. Any other
 * contents get null.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list;

import com.mathworks.cmlink.implementations.svncore.resources.SVNIcons;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEntry;
import com.mathworks.jmi.MLFileIconUtils;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.io.File;

import javax.swing.Icon;

public class SVNPropertyIconProvider implements IconProducer {
    @Override
    public Icon convert(final HierarchicalNode<? extends Unique, ? extends Exception> hierarchicalNode) {
        Unique contents = hierarchicalNode.getContents();
        if (contents instanceof SVNPropertyEntry) {
            return createIconFor((SVNPropertyEntry) contents);
        }
        if (contents instanceof File) {
            return createIconFor((File) contents);
        }

        // Null means no icon, for contents that are neither a property entry nor a File.
        return null;
    }

    public static Icon createIconFor(final SVNPropertyEntry entry) {
        return SVNIcons.getSVNPropertyIcon();
    }

    public static Icon createIconFor(final File file) {
        // isDirectory reads the file system, so a missing path is treated as a plain file.
        return MLFileIconUtils.getFileIcon(file, file.isDirectory());
    }
}
