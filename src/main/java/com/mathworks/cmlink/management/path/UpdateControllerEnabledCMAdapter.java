/*
 * Decorates a CM adapter so that update, uncheckout, getLatest and getRevision run inside the
 * directory update controller chain. Each override builds a new OsgiDirectoryUpdateController for
 * the affected files and gives it a callable that calls the superclass method. The delegate's work
 * therefore runs as the innermost action of that chain.
 */
package com.mathworks.cmlink.management.path;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.events.CMAdapterDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public class UpdateControllerEnabledCMAdapter extends CMAdapterDecorator {
    public UpdateControllerEnabledCMAdapter(final InternalCMAdapter delegate) {
        super(delegate);
    }

    @Override
    public void update(final File directory) throws ConfigurationManagementException {
        // Only update passes a single directory, so only update gets the path-trimming base step;
        // the other methods build the collection form, whose base step just runs the call.
        new OsgiDirectoryUpdateController(directory).execute(new ExceptionSpecificCallable<Void, ConfigurationManagementException>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                // The qualified super call reaches the decorator's delegate instead of re-entering
                // this override, which would build the chain again.
                UpdateControllerEnabledCMAdapter.super.update(directory);
                return null;
            }
        });
    }

    @Override
    public void uncheckout(final Collection<File> filesParam, final InternalCMAdapter.Attribute... attributesOnFiles) throws ConfigurationManagementException {
        // Calls with attributes bypass the update controllers.
        if (attributesOnFiles.length > 0) {
            super.uncheckout(filesParam, attributesOnFiles);
            return;
        }
        
        new OsgiDirectoryUpdateController(filesParam).execute(new ExceptionSpecificCallable<Void, ConfigurationManagementException>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                // attributesOnFiles is empty at this point, so the delegate receives no
                // attributes.
                UpdateControllerEnabledCMAdapter.super.uncheckout(filesParam, attributesOnFiles);
                return null;
            }
        });
    }

    @Override
    public void getLatest(final Collection<File> files) throws ConfigurationManagementException {
        new OsgiDirectoryUpdateController(files).execute(new ExceptionSpecificCallable<Void, ConfigurationManagementException>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                UpdateControllerEnabledCMAdapter.super.getLatest(files);
                return null;
            }
        });
    }
    
    @Override
    public void getRevision(final Map<File, Revision> revisions) throws ConfigurationManagementException {
        // Only the map's files choose the controllers; the map with its target revisions is passed
        // to the delegate as it was given.
        new OsgiDirectoryUpdateController(revisions.keySet()).execute(new ExceptionSpecificCallable<Void, ConfigurationManagementException>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                UpdateControllerEnabledCMAdapter.super.getRevision(revisions);
                return null;
            }
        });
    }
}
