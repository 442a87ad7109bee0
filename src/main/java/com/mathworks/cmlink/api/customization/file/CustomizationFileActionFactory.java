/*
 * Accepts CoreFileAction instances; adapters receive one through CMAdapter.buildCustomFileActions.
 */
package com.mathworks.cmlink.api.customization.file;

public interface CustomizationFileActionFactory {
    void createFileAction(CoreFileAction action);
}
