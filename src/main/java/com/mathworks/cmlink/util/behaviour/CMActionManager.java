/*
 * Contract for the add, remove, checkout and current-revision operations that BasicCMActionManager
 * implements over an InternalCMAdapter; every method may fail with
 * ConfigurationManagementException.
 */
package com.mathworks.cmlink.util.behaviour;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;

import java.io.File;
import java.util.Collection;

public interface CMActionManager {
    public void add(Collection<File> files, File sandboxDir) throws ConfigurationManagementException;

    public void remove(Collection<File> files) throws ConfigurationManagementException;

    public void checkout(Collection<File> files) throws ConfigurationManagementException;

    Revision getCurrentRevision(File fileSystemObject) throws ConfigurationManagementException;
}
