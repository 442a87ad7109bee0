/*
 * Adapts a repository object of any API generation, held only as an Object, to the
 * InternalCMRepository interface. Its ID and priority come from the optional WithID and
 * Prioritized interfaces. If the object implements neither, the ID falls back to the class name
 * and the object counts as primary. Repository operations go through one CMAdapterCaller, which is
 * given the wrapped object and the call's arguments. Path browsing goes through a
 * RepositoryPathRetriever only when the object implements one of the two older CMRepository
 * interfaces. In isFeatureSupported, a ConfigurationManagementException from the caller becomes
 * false rather than being thrown.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.api.version.r14a.CMRepository;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.internalapi.InternalRepositorySupportedFeature;
import com.mathworks.cmlink.util.internalapi.Prioritized;
import com.mathworks.cmlink.util.internalapi.SandboxMapping;
import com.mathworks.cmlink.util.internalapi.WithID;
import com.mathworks.cmlink.util.ui.path.RepositoryPathRetriever;
import com.mathworks.toolbox.shared.computils.dialogs.DialogUtils;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

public class CMRepositoryWrapper extends CMInteractorWrapper implements InternalCMRepository
{
    /**
     * Typed as Object so that any repository generation can be wrapped; the same reference is also
     * passed to the superclass.
     */
    private final Object fCMRepository;
    /**
     * One caller per wrapper, used by every forwarded call below, including those made from
     * RepositoryPathCaller.
     */
    private final CMAdapterCaller fCaller = new CMAdapterCaller();

    public CMRepositoryWrapper(Object cmRepository)
    {
        super(cmRepository);
        fCMRepository = cmRepository;
    }

    public String getID()
    {
        // Without WithID the fully qualified class name is the ID, so two wrappers around objects
        // of the same class report the same ID.
        return fCMRepository instanceof WithID ?
            ((WithID)fCMRepository).getID() :
            fCMRepository.getClass().getName();
    }

    public boolean isPrimary()
    {
        // Objects that don't implement Prioritized count as primary; only a Prioritized object can
        // report itself as not primary.
        return !(fCMRepository instanceof Prioritized) || ((Prioritized)fCMRepository).isPrimary();
    }

    @Override
    public void convertFolderToSandbox(final File sandboxFolder) throws ConfigurationManagementException
    {
        fCaller.runOnDelegate(
            new DefaultMethodInvocation() { public Object call() {return null; } },
            fCMRepository, new Object[]{sandboxFolder});
    }

    @Override
    public void retrieveSandboxFromRepository(final String repositoryPath, final File documentRoot)
        throws ConfigurationManagementException
    {
        try
        {
            // Any exception from the delegated call, checked or unchecked, is wrapped here, so
            // even a ConfigurationManagementException comes out nested inside a new one.
            fCaller.runOnDelegate(fCMRepository, repositoryPath, documentRoot);
        }
        catch (Exception e)
        {
            throw new ConfigurationManagementException(e);
        }
    }

    @Override
    public String browseForRepositoryPath(final String currentlySelectedPath, final Window parentWindow)
        throws ConfigurationManagementException
    {
        final RepositoryPathCaller repositoryPathCaller = new RepositoryPathCaller();
        // The delegate is given a Frame, so a window that is not a Frame, such as a dialog, is
        // replaced by the closest Frame ancestor that DialogUtils finds.
        final Frame parentFrame = parentWindow instanceof Frame ?
            (Frame)parentWindow :
            DialogUtils.getClosestFrameAncestor(parentWindow);

        // Older repositories are handed to RepositoryPathRetriever as a Callable, and their result
        // comes from getPath; newer ones are called directly on the current thread.
        if (is14bOrEarlier(fCMRepository))
        {
            final RepositoryPathRetriever pathRetriever = new RepositoryPathRetriever(new Callable<String>()
            {
                public String call() throws Exception
                {
                    return repositoryPathCaller.browseForRepositoryPath(currentlySelectedPath, parentFrame);
                }
            });

            return pathRetriever.getPath();
        }
        else
        {
            return repositoryPathCaller.browseForRepositoryPath(currentlySelectedPath, parentFrame);
        }
    }

    /**
     * An inner class, so that the Callable and the direct branch share one call path through
     * fCaller and fCMRepository.
     */
    private class RepositoryPathCaller
    {
        private String browseForRepositoryPath(final String currentlySelectedPath, final Frame frame)
            throws ConfigurationManagementException
        {
            // The result is cast to String, so the delegate must return a String or null.
            return (String) fCaller.callOnDelegate(fCMRepository, new Object[]{currentlySelectedPath, frame});
        }
    }

    @Override
    public SandboxMapping browseForSandboxMapping(String currentlySelectedPath, File resourceRoot, Window parentWindow)
        throws ConfigurationManagementException
    {
        return null;
    }

    @Override
    public boolean isFeatureSupported(final RepositorySupportedFeature feature)
    {
        try
        {
            // The delegate's result is unboxed as a Boolean; a ConfigurationManagementException
            // from the call reports the feature as unsupported.
            return (Boolean) fCaller.callOnDelegate(fCMRepository, feature);
        }
        catch (ConfigurationManagementException e)
        {
            return false;
        }
    }

    @Override
    public boolean isInternalFeatureSupported(final InternalRepositorySupportedFeature feature)
    {
        return false;
    }

    static boolean is14bOrEarlier(Object cmRepository)
    {
        // True for both the r14a CMRepository and the base API CMRepository; any other object,
        // including null, gives false.
        return cmRepository instanceof CMRepository
            || cmRepository instanceof com.mathworks.cmlink.api.CMRepository;
    }
}
