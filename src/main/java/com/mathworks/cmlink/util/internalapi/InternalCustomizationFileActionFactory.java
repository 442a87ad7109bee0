/*
 * Accepts custom file actions, one per call, which an adapter passes in from
 * buildCustomFileActions.
 */
package com.mathworks.cmlink.util.internalapi;

/**
 * Factory for customization
 */
public interface InternalCustomizationFileActionFactory {

    public void createFileAction(InternalCoreFileAction _action);

}
