/*
 * Base for the cache layers: each CmStatusCache and query method forwards its call unchanged to
 * the wrapped cache. Subclasses override selected methods, do their extra work, and call super so
 * the call continues down the chain. Disposing or stopping the outermost layer therefore reaches
 * the innermost cache, as long as each override calls super.
 */
package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;

/**
 * Base decorator that forwards calls to a wrapped status cache.
 */
public class CmStatusCacheDecorator implements CmStatusCache {
    /**
     * The wrapped cache. It is not checked for null, so a null delegate fails on the first
     * forwarded call.
     */
    private final CmStatusCache fDelegate;

    protected CmStatusCacheDecorator(CmStatusCache aDecorated) {
        fDelegate = aDecorated;
    }

    /**
     * Every forwarding method goes through this accessor rather than the field, so a subclass
     * overriding it redirects all calls at once.
     */
    protected CmStatusCache getDelegate() {
        return fDelegate;
    }

    @Override
    public void refresh() throws ConfigurationManagementException {
        getDelegate().refresh();
    }

    @Override
    public void waitForAllUpdatesToFinish() {
        getDelegate().waitForAllUpdatesToFinish();
    }

    @Override
    public void refresh(Collection<File> aFiles) throws ConfigurationManagementException {
        getDelegate().refresh(aFiles);
    }

    @Override
    public void refresh(File aFile) throws ConfigurationManagementException {
        getDelegate().refresh(aFile);
    }

    @Override
    public void refreshRepositoryData() throws ConfigurationManagementException {
        getDelegate().refreshRepositoryData();
    }

    @Override
    public File getRoot() {
        return getDelegate().getRoot();
    }

    @Override
    public void wipeRepositoryData() {
        getDelegate().wipeRepositoryData();
    }

    @Override
    public void wipeRepositoryData(Collection<File> aFiles) {
        getDelegate().wipeRepositoryData(aFiles);
    }

    @Override
    public void markStopped() {
        // Subclasses that override this, such as the blocking layer, call super first so the inner
        // layers stop too.
        getDelegate().markStopped();
    }

    @Override
    public void awaitFirstUpdate() throws InterruptedException {
        getDelegate().awaitFirstUpdate();
    }

    @Override
    public InternalFileState getFileState(File aFile) {
        return getDelegate().getFileState(aFile);
    }

    @Override
    public Collection<File> getChangeset() {
        return getDelegate().getChangeset();
    }

    @Override
    public Collection<File> getKnownFiles() {
        return getDelegate().getKnownFiles();
    }

    @Override
    public EventBroadcastingCMAdapter getAdapter() {
        return getDelegate().getAdapter();
    }

    @Override
    public boolean usingCM() {
        return getDelegate().usingCM();
    }

    @Override
    public void addListener(CMStatusCacheListener aListener) {
        getDelegate().addListener(aListener);
    }

    @Override
    public void removeListener(CMStatusCacheListener aListener) {
        getDelegate().removeListener(aListener);
    }

    @Override
    public Boolean isLatest(File aFile) {
        // Returns the delegate's Boolean as is, including null if the delegate has no answer for
        // the file.
        return getDelegate().isLatest(aFile);
    }

    @Override
    public void refreshRepositoryData(Collection<File> aFiles) throws ConfigurationManagementException {
        getDelegate().refreshRepositoryData(aFiles);
    }

    @Override
    public void dispose() {
        // Forwards disposal down the chain. Layers holding their own resources release them before
        // calling super.
        getDelegate().dispose();
    }
}
