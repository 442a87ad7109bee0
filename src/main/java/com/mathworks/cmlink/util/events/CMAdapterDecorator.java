/*
 * Wraps another InternalCMAdapter and forwards every adapter call to it unchanged, so that
 * subclasses can override only the operations they need to intercept. Wrappers can be nested: each
 * decorator holds the next adapter in the chain, and the innermost one does the real work. Calls
 * travel outward-in through getDelegate(), and results and ConfigurationManagementException
 * propagate back out untouched. The extractDelegate methods walk this chain to find a layer of a
 * requested type.
 */
package com.mathworks.cmlink.util.events;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ConflictedRevisions;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCustomizationFileActionFactory;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public class CMAdapterDecorator implements InternalCMAdapter
{
    /**
     * The next adapter inward. It is fixed at construction, and every forwarding method below
     * reaches it through getDelegate().
     */
    protected final InternalCMAdapter fCMAdapterDelegate;

    /**
     * Chains to the public constructor with a null delegate, so fCMAdapterDelegate stays null for
     * instances built this way.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected CMAdapterDecorator()
    {
        this(null);
    }

    /**
     * Searches outward-in and returns the first match: this decorator, then its direct delegate,
     * then a recursive search inside the delegate if that is itself a CMAdapterDecorator. With a
     * chain A -> B -> C, where A and B are decorators and C is the core, asking A for C's class
     * fails at A, fails at B, recurses into B, and B returns C. Otherwise it returns null.
     */
    public <T extends InternalCMAdapter> T extractDelegate(Class<T> clazz)
    {
        // isAssignableFrom accepts subclasses, so asking for a supertype such as
        // InternalCMAdapter.class or CMAdapterDecorator.class always returns this outermost layer.
        if (clazz.isAssignableFrom(getClass()))
        {
            return (T) this;
        }
        else if (clazz.isAssignableFrom(fCMAdapterDelegate.getClass()))
        {
            return (T) fCMAdapterDelegate;
        }
        else if (CMAdapterDecorator.class.isAssignableFrom(fCMAdapterDelegate.getClass()))
        {
            return ((CMAdapterDecorator)fCMAdapterDelegate).extractDelegate(clazz);
        }
        else
        {
            return null;
        }
    }

    /**
     * Entry point for callers holding only the interface type. An adapter that is not a
     * CMAdapterDecorator yields null, even when it is itself an instance of clazz.
     */
    public static <T extends InternalCMAdapter> T extractDelegate(InternalCMAdapter CMAdapter, Class<T> clazz)
    {
        if (CMAdapter instanceof CMAdapterDecorator)
        {
            return ((CMAdapterDecorator) CMAdapter).extractDelegate(clazz);
        }
        else
        {
            return null;
        }
    }

    /**
     * The interface methods from here on forward directly to getDelegate(), with the same
     * arguments and return value.
     */
    @Override
    public void buildCustomFileActions(InternalCustomizationFileActionFactory factory)
    {
        getDelegate().buildCustomFileActions(factory);
    }

    public CMAdapterDecorator(InternalCMAdapter CMAdapterDelegate)
    {
        fCMAdapterDelegate = CMAdapterDelegate;
    }

    /**
     * Every forwarding method reads the delegate through this protected method rather than the
     * field, so a subclass that overrides it redirects all forwarded calls at once.
     */
    protected InternalCMAdapter getDelegate()
    {
        return fCMAdapterDelegate;
    }

    /**
     * Public accessor that reads the field directly, so an override of getDelegate() does not
     * change what it returns.
     */
    public InternalCMAdapter getDelegateAdapter()
    {
        return fCMAdapterDelegate;
    }

    @Override
    public void buildCustomActions(CustomizationWidgetFactory factory)
    {
        getDelegate().buildCustomActions(factory);

    }

    @Override
    public boolean isFeatureSupported(InteractorSupportedFeature feature)
    {
        return getDelegate().isFeatureSupported(feature);
    }

    @Override
    public void connect() throws ConfigurationManagementException
    {
        getDelegate().connect();
    }

    @Override
    public boolean isFeatureSupported(AdapterSupportedFeature feature)
    {
        return getDelegate().isFeatureSupported(feature);
    }

    @Override
    public String getSystemName()
    {
        return getDelegate().getSystemName();
    }

    @Override
    public String getShortSystemName()
    {
        return getDelegate().getShortSystemName();
    }

    @Override
    public void disconnect() throws ConfigurationManagementException
    {
        getDelegate().disconnect();
    }

    @Override
    public boolean isReady()
    {
        return getDelegate().isReady();
    }

    @Override
    public Map<File, InternalFileState> getFileState(Collection<File> files) throws
                                                                            ConfigurationManagementException
    {
        return getDelegate().getFileState(files);
    }

    @Override
    public void moveFile(File source, File destination) throws ConfigurationManagementException
    {
        getDelegate().moveFile(source, destination);
    }

    @Override
    public void add(Collection<File> files) throws ConfigurationManagementException
    {
        getDelegate().add(files);
    }

    @Override
    public void remove(Collection<File> files) throws ConfigurationManagementException
    {
        getDelegate().remove(files);
    }

    @Override
    public void checkout(Collection<File> files) throws ConfigurationManagementException
    {
        getDelegate().checkout(files);
    }

    @Override
    public void uncheckout(Collection<File> files, Attribute... attributes)
        throws ConfigurationManagementException
    {
        getDelegate().uncheckout(files, attributes);
    }

    @Override
    public void checkin(Collection<File> files, String comment) throws ConfigurationManagementException
    {
        getDelegate().checkin(files, comment);
    }

    @Override
    public void checkin(File folder, String comment) throws ConfigurationManagementException
    {
        getDelegate().checkin(folder, comment);
    }

    @Override
    public void getLatest(Collection<File> files) throws ConfigurationManagementException
    {
        getDelegate().getLatest(files);
    }

    @Override
    public Map<File, InternalFileState> getStateForAllKnownFilesRecursively(File rootFolder) throws
                                                                                             ConfigurationManagementException
    {
        return getDelegate().getStateForAllKnownFilesRecursively(rootFolder);
    }

    @Override
    public Map<File, Boolean> isLatest(Collection<File> filesInSandbox)
        throws ConfigurationManagementException
    {
        return getDelegate().isLatest(filesInSandbox);
    }

    @Override
    public void update(File rootPath) throws ConfigurationManagementException
    {
        getDelegate().update(rootPath);
    }

    @Override
    public void getRevision(Map<File, Revision> files) throws ConfigurationManagementException
    {
        getDelegate().getRevision(files);
    }

    @Override
    public void export(Map<File, Revision> files, Map<File, File> exportFilesToTemporaryFiles)
        throws ConfigurationManagementException
    {
        getDelegate().export(files, exportFilesToTemporaryFiles);
    }

    @Override
    public ConflictedRevisions getRevisionCausingConflict(File conflictedFile)
        throws ConfigurationManagementException
    {
        return getDelegate().getRevisionCausingConflict(conflictedFile);
    }

    @Override
    public String getRepositorySpecifier(File localFileOrFolder)
        throws ConfigurationManagementException
    {
        return getDelegate().getRepositorySpecifier(localFileOrFolder);
    }

    @Override
    public Collection<Revision> listRevisions(File fileOrFolder)
        throws ConfigurationManagementException
    {
        return getDelegate().listRevisions(fileOrFolder);
    }

    @Override
    public Map<File, Boolean> isStored(Collection<File> paths) throws ConfigurationManagementException
    {
        return getDelegate().isStored(paths);
    }

    @Override
    public Collection<String> getForbiddenFileNames()
    {
        return getDelegate().getForbiddenFileNames();
    }

    @Override
    public void resolveConflict(File file) throws ConfigurationManagementException
    {
        getDelegate().resolveConflict(file);
    }

    @Override
    public boolean canCommitEmpty() throws ConfigurationManagementException
    {
        return getDelegate().canCommitEmpty();
    }

    @Override
    public boolean supportsPartialStatusCaching()
    {
        return getDelegate().supportsPartialStatusCaching();
    }

    @Override
    public Collection<File> writeAuxFiles() throws ConfigurationManagementException
    {
        return getDelegate().writeAuxFiles();
    }

    @Override
    public String getInitialCheckinMessage()
    {
        return getDelegate().getInitialCheckinMessage();
    }
}
