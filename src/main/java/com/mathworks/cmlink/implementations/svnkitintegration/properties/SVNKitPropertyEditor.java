/*
 * Reads and writes versioned SVN properties on a single working copy file or directory through
 * SVNKit's working copy client. Writes act on the item only. Reads query the working revision and
 * keep only the entries reported for the item itself. A delete is a set with a null value. SVN
 * exceptions are rethrown as SVNKitException, and listener registration does nothing here.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.ISVNPropertyHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNPropertyData;
import org.tmatesoft.svn.core.wc.SVNRevision;

public class SVNKitPropertyEditor implements SVNPropertyEditor {
    private final SVNClientManager fClientManager;
    private final File fFile;

    public SVNKitPropertyEditor(SVNClientManager clientManager, File file) {
        fClientManager = clientManager;
        fFile = file;
    }

    @Override
    public void setProperty(String name, String value) throws ConfigurationManagementException {
        // A null value becomes a null property value, which SVNKit treats as removal;
        // deleteProperty depends on this.
        SVNPropertyValue propertyValue = value == null ? null : SVNPropertyValue.create(value);
        try {
            // The false flag keeps SVNKit's property checks on. Depth EMPTY limits the change to
            // this item, the no-op handler ignores per-item callbacks, and a null changelist
            // collection applies no changelist filter.
            fClientManager.getWCClient().doSetProperty(fFile, name, propertyValue, false, SVNDepth.EMPTY, new NoOpISVNHandler(), null);
        } catch (SVNException e) {
            throw new SVNKitException(e);
        }
    }

    @Override
    public File getFile() {
        return fFile;
    }

    @Override
    public String getValue(String name) throws ConfigurationManagementException {
        Collection<SVNPropertyEntry> properties = getProperties(name);
        // No match means the property is unset on this item. That case is reported as
        // MissingPropertyException rather than returned as null.
        if (properties.isEmpty()) {
            throw new MissingPropertyException(name);
        }
        // The first collected entry is returned.
        return properties.iterator().next().getValue();
    }

    @Override
    public Collection<SVNPropertyEntry> getProperties(String name) throws ConfigurationManagementException {
        final Collection<SVNPropertyEntry> properties = new ArrayList<SVNPropertyEntry>();
        try {
            // On a directory, depth FILES also reports its file children, so the handler drops
            // every callback whose file is not this item. Because both revisions are WORKING, the
            // values come from the local working copy.
            fClientManager.getWCClient().doGetProperty(fFile, name, SVNRevision.WORKING, SVNRevision.WORKING, SVNDepth.FILES, new NoOpISVNHandler() {
                @Override public void handleProperty(File file, SVNPropertyData property) throws SVNException {
                    if (!file.equals(fFile)) {
                        return;
                    }
                    // Each value is converted to a string, and entries are added in the order
                    // SVNKit reports them.
                    properties.add(new SVNPropertyEntry(property.getName(), SVNPropertyValue.getPropertyAsString(property.getValue())));
                }
            }, null);
        } catch (SVNException e) {
            throw new SVNKitException(e);
        }
        return properties;
    }

    @Override
    public Collection<SVNPropertyEntry> getProperties() throws ConfigurationManagementException {
        // A null name asks for every property set on the item.
        return getProperties(null);
    }

    @Override
    public void deleteProperty(String name) throws ConfigurationManagementException {
        // Removal goes through setProperty, so it uses the same depth, checks and exception
        // wrapping.
        setProperty(name, null);
    }

    /**
     * Change events are not produced here; wrappers such as EventBroadcastingSVNPropertyEditor
     * supply them.
     */
    @Override
    public void addListener(Listener listener) {
        // No-op
    }

    @Override
    public void removeListener(Listener listener) {
        // No-op
    }

    /**
     * Handler that ignores every callback; getProperties overrides its file callback to collect
     * results.
     */
    private static class NoOpISVNHandler implements ISVNPropertyHandler {

        @Override
        public void handleProperty(File file, SVNPropertyData property) throws SVNException {
            // ignore
        }

        @Override
        public void handleProperty(SVNURL url, SVNPropertyData property) throws SVNException {
            // ignore            
        }

        @Override
        public void handleProperty(long revision, SVNPropertyData property) throws SVNException {
            //ignore
        }
    }
}
