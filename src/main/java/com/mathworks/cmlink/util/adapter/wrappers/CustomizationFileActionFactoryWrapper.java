/*
 * Bridges the public CustomizationFileActionFactory onto an internal factory: each CoreFileAction
 * handed in is wrapped in a CoreFileActionWrapper and passed to the internal factory's
 * createFileAction.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.customization.file.CoreFileAction;
import com.mathworks.cmlink.api.customization.file.CustomizationFileActionFactory;
import com.mathworks.cmlink.util.internalapi.InternalCustomizationFileActionFactory;

public class CustomizationFileActionFactoryWrapper implements CustomizationFileActionFactory
{
    private final InternalCustomizationFileActionFactory fInternalFactory;

    public CustomizationFileActionFactoryWrapper(InternalCustomizationFileActionFactory internalFactory)
    {
        fInternalFactory = internalFactory;
    }

    public void createFileAction(CoreFileAction coreAction)
    {
        // A new wrapper is built on each call, so passing the same action twice gives the internal
        // factory two distinct wrappers.
        fInternalFactory.createFileAction(new CoreFileActionWrapper(coreAction));
    }
}
