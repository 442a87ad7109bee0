/*
 * Forwards every SVNPropertyEditor call unchanged to a wrapped editor, so subclasses override only
 * the calls they extend. Each call returns and throws exactly what the delegate does.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;
import java.util.Collection;

/**
 * Decorator
 */
public class SVNPropertyEditorDecorator implements SVNPropertyEditor {
    /**
     * Set once; every method, including listener registration and getFile, goes to it.
     */
    private final SVNPropertyEditor fDelegate;

    public SVNPropertyEditorDecorator(SVNPropertyEditor delegate) {
        fDelegate = delegate;
    }

    @Override public void setProperty(String name, String value) throws ConfigurationManagementException {
        // Subclasses that override this should call super so the write still reaches the delegate.
        fDelegate.setProperty(name, value);
    }

    @Override public String getValue(String name) throws ConfigurationManagementException {
        return fDelegate.getValue(name);
    }

    @Override public Collection<SVNPropertyEntry> getProperties(String name) throws ConfigurationManagementException {
        return fDelegate.getProperties(name);
    }

    @Override public Collection<SVNPropertyEntry> getProperties() throws ConfigurationManagementException {
        return fDelegate.getProperties();
    }

    @Override
    public void addListener(Listener listener) {
        fDelegate.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        fDelegate.removeListener(listener);
    }

    @Override
    public void deleteProperty(String name) throws ConfigurationManagementException {
        // Delegates directly rather than through this class's setProperty, so a subclass that
        // overrides only setProperty does not see deletes.
        fDelegate.deleteProperty(name);
    }
    
    @Override
    public File getFile() {
        return fDelegate.getFile();
    }
}
