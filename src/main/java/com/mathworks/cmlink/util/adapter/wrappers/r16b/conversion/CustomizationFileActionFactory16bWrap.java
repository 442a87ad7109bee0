/*
 * Lets internal code register file actions on a 16b customization factory. It implements the
 * internal factory interface and forwards each action, wrapped as a 16b CoreFileAction, to the
 * factory it holds.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r16b.conversion;

import com.mathworks.cmlink.api.customization.file.CustomizationFileActionFactory;
import com.mathworks.cmlink.util.internalapi.InternalCoreFileAction;
import com.mathworks.cmlink.util.internalapi.InternalCustomizationFileActionFactory;

public class CustomizationFileActionFactory16bWrap implements InternalCustomizationFileActionFactory
{
    private final CustomizationFileActionFactory fCustomizationFileActionFactory;

    public CustomizationFileActionFactory16bWrap(CustomizationFileActionFactory fileActionFactory)
    {
        fCustomizationFileActionFactory = fileActionFactory;
    }


    @Override
    public void createFileAction(InternalCoreFileAction coreFileAction)
    {
        // Each call creates a new CoreFileAction16bWrap, so registering the same internal action
        // twice hands two distinct wrapper objects to the 16b factory.
        fCustomizationFileActionFactory.createFileAction(new CoreFileAction16bWrap(coreFileAction));
    }

}
