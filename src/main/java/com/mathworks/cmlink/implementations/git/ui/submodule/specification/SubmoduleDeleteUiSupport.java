/*
 * Asks the user to confirm removing submodules by showing a warning dialog that lists the given
 * names, and returns the Boolean mapped to the chosen option. The options go into a LinkedHashMap,
 * which keeps their insertion order: Continue first, then Cancel.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.specification;

import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SubmoduleDeleteUiSupport {

    public static boolean confirmWithUser(final Collection<String> checkedOutSubmoduleNames, final JComponent prefParent) {
        final Map<String, Boolean> options = new LinkedHashMap<String, Boolean>();
        options.put(DialogResources.getString("dialog.message.continue"), true);
        options.put(DialogResources.getString("dialog.message.cancel"), false);

        final StringBuilder names = new StringBuilder();

        // Each name goes on its own line, indented by two spaces; an empty collection leaves the
        // list in the message empty.
        for (String submodule : checkedOutSubmoduleNames) {
            names.append("  ").append(submodule).append("\n");
        }

        // The dialog is parented to the top-level ancestor of prefParent.
        final Component root = SwingUtilities.getRoot(prefParent);
        return (Boolean) HTMLMessageDialog.showDialog(GitResources.getString("ui.submodules.remove.title"),
                GitResources.getString("ui.submodules.remove.confirm", names.toString()),
                HTMLMessageDialog.Type.WARNING, options, true, root);
    }

}
