/*
 * Exposes a public-API CoreFileAction through the internal InternalCoreFileAction interface,
 * passing each call straight on. The one translation is in isValid, where the internal file state
 * is wrapped in the 16b form that the public action accepts.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.file.CoreFileAction;
import com.mathworks.cmlink.util.adapter.wrappers.r16b.conversion.InternalFileState16bWrap;
import com.mathworks.cmlink.util.internalapi.InternalCoreFileAction;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;

import javax.swing.Icon;

public class CoreFileActionWrapper implements InternalCoreFileAction
{
    private final CoreFileAction fFileAction;

    public CoreFileActionWrapper(CoreFileAction fileAction)
    {
        fFileAction = fileAction;
    }

    public void execute(File fileThatTriggeredAction) throws ConfigurationManagementException
    {
        fFileAction.execute(fileThatTriggeredAction);
    }

    public boolean isValid(File file, InternalFileState fileState)
    {
        // A null state is passed on as null instead of being wrapped; each non-null call builds a
        // new InternalFileState16bWrap around the given state.
        return fFileAction.isValid(file,
            fileState == null ?
                null :
                new InternalFileState16bWrap(fileState));
    }

    public String getDescription()
    {
        return fFileAction.getDescription();
    }

    public boolean canCancel()
    {
        return fFileAction.canCancel();
    }

    public Icon getIcon()
    {
        return fFileAction.getIcon();
    }
}
