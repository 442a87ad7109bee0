/*
 * Layout builder whose labels come from SVN resource keys.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets;

import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.cmlinkutils.widgets.layout.AbstractLabeledComponentLayoutBuilder;

import javax.swing.JLabel;

public class SVNLabeledComponentLayoutBuilder extends AbstractLabeledComponentLayoutBuilder {
    @Override
    protected JLabel createLabel(String text) {
        // text is treated as a resource key, and the label shows the string looked up in
        // SVNResources.
        return new MJLabel(SVNResources.getString(text));
    }

}
