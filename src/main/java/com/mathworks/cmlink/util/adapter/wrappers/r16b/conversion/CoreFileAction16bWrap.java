/*
 * Presents an internal file action as an R2016b CoreFileAction, so it can be registered with a 16b
 * customization factory. Description, icon, cancel flag and execution pass straight through, and
 * only isValid converts its argument before handing it down.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r16b.conversion;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.file.CoreFileAction;
import com.mathworks.cmlink.api.version.r16b.FileState;
import com.mathworks.cmlink.util.internalapi.InternalCoreFileAction;

import java.io.File;

import javax.swing.Icon;

public class CoreFileAction16bWrap implements CoreFileAction
{
    private final InternalCoreFileAction fFileAction;

    public CoreFileAction16bWrap(InternalCoreFileAction fileAction)
    {
        fFileAction = fileAction;
    }

    @Override
    public void execute(File file) throws ConfigurationManagementException
    {
        fFileAction.execute(file);
    }

    @Override
    public boolean isValid(File file, FileState state)
    {
        // Wraps the 16b state back into the internal type with FileState16bWrap so the internal
        // action can judge it. This is the reverse of the InternalFileState16bWrap wrapping done
        // on the way up.
        return fFileAction.isValid(file, new FileState16bWrap(state));
    }

    @Override
    public String getDescription()
    {
        return fFileAction.getDescription();
    }

    @Override
    public boolean canCancel()
    {
        return fFileAction.canCancel();
    }

    @Override
    public Icon getIcon()
    {
        return fFileAction.getIcon();
    }

}
