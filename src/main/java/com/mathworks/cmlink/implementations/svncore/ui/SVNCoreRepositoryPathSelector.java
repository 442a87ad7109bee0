/*
 * Shows the generic repository path selector dialog with SVN behaviour supplied by
 * SVNCorePathSelectorCustomization, at a fixed 600 by 300 size.
 */
package com.mathworks.cmlink.implementations.svncore.ui;

import com.mathworks.cmlink.implementations.svncore.SVNCoreRepository;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.util.ui.path.RepositoryPathSelectorDialog;

import java.awt.Dimension;
import java.awt.Window;

public class SVNCoreRepositoryPathSelector extends RepositoryPathSelectorDialog
{
    public SVNCoreRepositoryPathSelector(String title,
                                         Window owner,
                                         SVNCoreRepository repository)
    {
        super(title, owner, new SVNCorePathSelectorCustomization(repository));
        // Setting the minimum to the same size stops the dialog shrinking below its opening size.
        setSize(Sizing.DIALOG_WIDTH, Sizing.DIALOG_HEIGHT);
        setMinimumSize(new Dimension(Sizing.DIALOG_WIDTH, Sizing.DIALOG_HEIGHT));
        // Runs after the super call, so the resource title replaces the title argument.
        setTitle(SVNResources.getString("ui.repoBrowser.title"));
    }
}
