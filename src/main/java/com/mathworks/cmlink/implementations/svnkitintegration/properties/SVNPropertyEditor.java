/*
 * Contract for reading, writing and deleting named SVN properties on one file, with listeners that
 * are told when properties change.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;
import java.util.Collection;

public interface SVNPropertyEditor {
    /**
     * The callback carries no details, so receivers must reread whatever properties they need.
     */
    public interface Listener {
        void propertiesChanged();
    }

    void setProperty(String name, String value) throws ConfigurationManagementException;
    String getValue(String name) throws ConfigurationManagementException;
    /**
     * @param name The name, or null for "any"
     * @throws ConfigurationManagementException
     */
    Collection<SVNPropertyEntry> getProperties(String name) throws ConfigurationManagementException;
    Collection<SVNPropertyEntry> getProperties()  throws ConfigurationManagementException;
    void addListener(Listener listener);
    void deleteProperty(String name) throws ConfigurationManagementException;
    void removeListener(Listener listener);
    /**
     * The item whose properties this editor reads and writes.
     */
    File getFile();
}
