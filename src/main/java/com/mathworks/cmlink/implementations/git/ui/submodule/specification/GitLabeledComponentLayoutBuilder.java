/*
 * Supplies labels for a labeled-component layout by looking up each label's text in the Git
 * resource bundle and wrapping it in an MJLabel.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.specification;

import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.cmlinkutils.widgets.layout.AbstractLabeledComponentLayoutBuilder;

import javax.swing.JLabel;

public class GitLabeledComponentLayoutBuilder extends AbstractLabeledComponentLayoutBuilder {

    /**
     * key is a resource key such as ui.submodules.path, not display text.
     */
    protected JLabel createLabel(String key) {
        return new MJLabel(GitResources.getString(key));
    }

}
