package com.mathworks.cmlink.util.internalapi;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;

import javax.swing.Icon;

/**
 * A file action that can be chosen from the menu.
 */
public interface InternalCoreFileAction {

    /**
     * Execute the action on the given file.
     * Throws an exception if action did not complete.
     *
     * @param rp file to act on
     */
    public void execute(File rp)
            throws ConfigurationManagementException;

    /**
     * Given some information about a file, is it valid to action on this file
     * at the selected moment
     *
     * @param rp             file to check
     * @param fd             state of the file
     * @return true if action is to be displayed
     */
    public boolean isValid(File rp, InternalFileState fd);


    /**
     * Get a description for this action.
     */
    public String getDescription();


    /**
     * Can this be canceled if currently running?
     *
     * @return true or false
     */
    public boolean canCancel();


    /**
     * Get icon for this action.
     *
     * @return icon to be associated with the execution of this action
     */
    public Icon getIcon();

}
