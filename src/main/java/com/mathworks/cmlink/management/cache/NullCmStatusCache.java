/*
 * A do-nothing cache: refreshes, waits, listeners and disposal have no effect, and lookups return
 * null, false or a new empty list. Because usingCM returns false,
 * RootSearchingCmStatusCacheFactory disposes of such a candidate and keeps searching; it also
 * returns one when no ancestor yields a CM-backed cache.
 */
package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class NullCmStatusCache implements CmStatusCache {
    @Override
    public void refresh() throws ConfigurationManagementException {
    }

    @Override
    public void waitForAllUpdatesToFinish() {
    }

    @Override
    public void markStopped() {
    }

    @Override
    public void refresh(Collection<File> files) throws ConfigurationManagementException {
    }

    @Override
    public void refresh(File folder) throws ConfigurationManagementException {
    }

    @Override
    public void refreshRepositoryData() throws ConfigurationManagementException {
    }

    @Override
    public InternalFileState getFileState(File file) {
        // Null means no state is known for any file.
        return null;
    }

    @Override
    public void awaitFirstUpdate() throws InterruptedException {
    }

    @Override
    public Collection<File> getKnownFiles() {
        // A new list on each call, so a caller that changes it affects nothing else.
        return new ArrayList<>();
    }

    @Override
    public Collection<File> getChangeset() {
        return new ArrayList<>();
    }

    @Override
    public EventBroadcastingCMAdapter getAdapter() {
        return null;
    }

    @Override
    public boolean usingCM() {
        // False marks this cache as having no CM behind it.
        return false;
    }

    @Override
    public void addListener(CMStatusCacheListener listener) {
    }

    @Override
    public void removeListener(CMStatusCacheListener listener) {
    }

    @Override
    public Boolean isLatest(File file) {
        // Null, since the cache has no information about whether any file is up to date.
        return null;
    }

    @Override
    public void refreshRepositoryData(Collection<File> files) throws ConfigurationManagementException {
    }

    @Override
    public void wipeRepositoryData() {
    }

    @Override
    public void wipeRepositoryData(Collection<File> files) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public File getRoot() {
        return null;
    }
}
