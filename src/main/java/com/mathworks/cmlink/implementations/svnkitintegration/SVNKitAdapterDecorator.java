/*
 * Wraps another CMAdapter and exposes the same interface by forwarding calls to it. The wrapped
 * adapter is held in one final field set at construction. The forwarding methods pass their
 * arguments through unchanged and return the wrapped adapter's result, so any
 * ConfigurationManagementException it throws reaches the caller as is. Callers holding this type
 * therefore see the wrapped adapter's behaviour for file operations, tagging, status queries,
 * connection control and identity strings. The class is public and not final, so a subclass can
 * override single methods and keep forwarding for the rest.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.CMAdapter;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.StatusListener;
import com.mathworks.cmlink.api.Terminator;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * Keeps no state apart from the wrapped adapter, so how it behaves across threads is whatever the
 * wrapped adapter provides.
 */
public class SVNKitAdapterDecorator implements CMAdapter
{
    /**
     * Target of the forwarding calls; it is never reassigned, so one decorator wraps the same
     * adapter for its whole life.
     */
    private final CMAdapter fAdapter;

    /**
     * The adapter is stored without a null check; with null, construction succeeds and the first
     * forwarded call throws NullPointerException.
     */
    public SVNKitAdapterDecorator(CMAdapter adapter)
    {
        fAdapter = adapter;
    }

    /**
     * Answers for adapter-level features; the overload taking InteractorSupportedFeature further
     * down is chosen by the argument's static type and forwards the same way.
     */
    public boolean isFeatureSupported(AdapterSupportedFeature feature)
    {
        return fAdapter.isFeatureSupported(feature);
    }

    public String getRepositorySpecifier(File file) throws ConfigurationManagementException
    {
        return fAdapter.getRepositorySpecifier(file);
    }

    public void moveFile(File src, File tgt) throws ConfigurationManagementException
    {
        fAdapter.moveFile(src, tgt);
    }

    /**
     * Returns the wrapped adapter's map itself rather than a copy made here, so whatever
     * mutability that map has carries over to the caller.
     */
    public Map<File, Revision> getRevisionFromLastUpdate(Collection<File> paths) throws ConfigurationManagementException
    {
        return fAdapter.getRevisionFromLastUpdate(paths);
    }

    public void add(Collection<File> paths) throws ConfigurationManagementException
    {
        fAdapter.add(paths);
    }

    public void remove(Collection<File> files) throws ConfigurationManagementException
    {
        fAdapter.remove(files);
    }

    public void checkout(Collection<File> paths) throws ConfigurationManagementException
    {
        fAdapter.checkout(paths);
    }

    public void uncheckout(Collection<File> paths) throws ConfigurationManagementException
    {
        fAdapter.uncheckout(paths);
    }

    /**
     * Collection form of check-in; the single-file overload below forwards separately, so the
     * wrapped adapter decides whether the two behave alike.
     */
    public void checkin(Collection<File> paths, String message) throws ConfigurationManagementException
    {
        fAdapter.checkin(paths, message);
    }

    public void checkin(File file, String message) throws ConfigurationManagementException
    {
        fAdapter.checkin(file, message);
    }

    public void getLatest(Collection<File> paths) throws ConfigurationManagementException
    {
        fAdapter.getLatest(paths);
    }

    public Map<File, Boolean> isLatest(Collection<File> paths) throws ConfigurationManagementException
    {
        return fAdapter.isLatest(paths);
    }

    public void update(File file) throws ConfigurationManagementException
    {
        fAdapter.update(file);
    }

    public Map<File, LocalStatus> getCheckedOutStatus(Collection<File> paths) throws ConfigurationManagementException
    {
        return fAdapter.getCheckedOutStatus(paths);
    }

    /**
     * The caller's revision map is handed over as the same object, so any change the wrapped
     * adapter makes to it is visible to the caller.
     */
    public void getRevision(Map<File, Revision> revisionMap) throws ConfigurationManagementException
    {
        fAdapter.getRevision(revisionMap);
    }

    public void export(Map<File, Revision> revisionMap, Map<File, File> destinationMap) throws ConfigurationManagementException
    {
        fAdapter.export(revisionMap, destinationMap);
    }

    public void addTag(Collection<File> files, String tag, String comment) throws ConfigurationManagementException
    {
        fAdapter.addTag(files, tag, comment);
    }

    public boolean doTagsNeedComments()
    {
        return fAdapter.doTagsNeedComments();
    }

    public void removeTag(Collection<File> files, String tag, String comment) throws ConfigurationManagementException
    {
        fAdapter.removeTag(files, tag, comment);
    }

    public Collection<String> getTags(File file) throws ConfigurationManagementException
    {
        return fAdapter.getTags(file);
    }

    public void showDiff(File file1, String revision1, String revision2) throws ConfigurationManagementException
    {
    }

    public Collection<Revision> listRevisions(File file) throws ConfigurationManagementException
    {
        return fAdapter.listRevisions(file);
    }

    public Map<File, Boolean> isCheckedOut(Collection<File> files) throws ConfigurationManagementException
    {
        return fAdapter.isCheckedOut(files);
    }

    public Map<File, Boolean> isStored(Collection<File> files) throws ConfigurationManagementException
    {
        return fAdapter.isStored(files);
    }

    public Collection<String> getForbiddenFileNames()
    {
        return fAdapter.getForbiddenFileNames();
    }

    /**
     * Repository-level tag removal keyed by tag name, branch point and root, distinct from the
     * per-file overload above that takes a collection of files.
     */
    public void removeTag(String tag, String branchPoint, File repositoryRoot) throws ConfigurationManagementException
    {
        fAdapter.removeTag(tag, branchPoint, repositoryRoot);

    }

    public void addTagRecursively(File originalFile, String tagToAddRecursively, String branchPointComment) throws ConfigurationManagementException
    {
        fAdapter.addTagRecursively(originalFile, tagToAddRecursively, branchPointComment);
    }

    public void resolveConflict(File entryPoint) throws ConfigurationManagementException
    {
        fAdapter.resolveConflict(entryPoint);
    }

    public boolean isFeatureSupported(InteractorSupportedFeature feature)
    {
        return fAdapter.isFeatureSupported(feature);
    }

    /**
     * Terminator, progress indicator and status listener registrations go straight to the wrapped
     * adapter, so events it raises reach the caller's objects without passing through this class.
     */
    public void setTerminator(Terminator terminator)
    {
        fAdapter.setTerminator(terminator);
    }

    public void registerProgressIndicator(ProgressIndicator progressIndicator)
    {
        fAdapter.registerProgressIndicator(progressIndicator);
    }

    public void registerStatusListener(StatusListener statusListener)
    {
        fAdapter.registerStatusListener(statusListener);
    }

    public boolean isReady()
    {
        return fAdapter.isReady();
    }

    /**
     * This class keeps no connected flag of its own, so the ordering rules for connect and
     * disconnect are those of the wrapped adapter.
     */
    public void disconnect() throws ConfigurationManagementException
    {
        fAdapter.disconnect();
    }

    public void connect() throws ConfigurationManagementException
    {
        fAdapter.connect();
    }

    /**
     * The version and name strings are the wrapped adapter's, so a decorated adapter reports
     * itself exactly as the underlying one does.
     */
    public String getVersion()
    {
        return fAdapter.getVersion();
    }

    public String getSystemName()
    {
        return fAdapter.getSystemName();
    }

    public String getShortSystemName()
    {
        return fAdapter.getShortSystemName();
    }

    public String getSystemVersion()
    {
        return fAdapter.getSystemVersion();
    }
}
