/*
 * Wraps an SVNCoreRepository and forwards every call of both the general repository contract and
 * the Subversion-specific one to it. Each method returns the delegate's result and lets any
 * ConfigurationManagementException pass through untouched. No method adds behaviour, so a subclass
 * can override just the calls it wants to change and inherit forwarding for the rest. Connection
 * state, registered listeners and any required call order all live in the wrapped repository.
 */
package com.mathworks.cmlink.implementations.svncore;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.StatusListener;
import com.mathworks.cmlink.api.Terminator;

import java.awt.Frame;
import java.io.File;
import java.util.Collection;

public class SVNCoreRepositoryDecorator implements SVNCoreRepository
{
    /**
     * The delegate for every method; it is final and set once, so the decorator never switches
     * repositories after construction.
     */
    private final SVNCoreRepository fRepository;

    /**
     * No null check is made here, so a null repository surfaces only as a NullPointerException on
     * the first forwarded call.
     */
    public SVNCoreRepositoryDecorator(SVNCoreRepository repository)
    {
        fRepository = repository;
    }

    /**
     * The path string and target folder go through as given, and any failure is reported by the
     * wrapped repository.
     */
    @Override
    public void retrieveSandboxFromRepository(String s, File file)
        throws ConfigurationManagementException
    {
        fRepository.retrieveSandboxFromRepository(s, file);
    }

    @Override
    public String browseForRepositoryPath(String url, Frame frame)
        throws ConfigurationManagementException
    {
        return fRepository.browseForRepositoryPath(url, frame);
    }

    /**
     * The two isFeatureSupported overloads are picked at compile time by argument type, so each
     * feature enum reaches the matching overload of the wrapped repository.
     */
    @Override
    public boolean isFeatureSupported(RepositorySupportedFeature repositorySupportedFeature)
    {
        return fRepository.isFeatureSupported(repositorySupportedFeature);
    }

    @Override
    public boolean isFeatureSupported(InteractorSupportedFeature interactorSupportedFeature)
    {
        return fRepository.isFeatureSupported(interactorSupportedFeature);
    }

    /**
     * The terminator, progress indicator and status listener are not kept in this object; only the
     * wrapped repository holds them.
     */
    @Override
    public void setTerminator(Terminator terminator)
    {
        fRepository.setTerminator(terminator);
    }

    @Override
    public void registerProgressIndicator(ProgressIndicator progressIndicator)
    {
        fRepository.registerProgressIndicator(progressIndicator);
    }

    @Override
    public void registerStatusListener(StatusListener statusListener)
    {
        fRepository.registerStatusListener(statusListener);
    }

    @Override
    public boolean isReady()
    {
        return fRepository.isReady();
    }

    /**
     * This object keeps no connection state of its own, so connect, disconnect and isReady all act
     * on the wrapped repository.
     */
    @Override
    public void disconnect()
        throws ConfigurationManagementException
    {
        fRepository.disconnect();
    }

    @Override
    public void connect()
        throws ConfigurationManagementException
    {
        fRepository.connect();
    }

    @Override
    public String getVersion()
    {
        return fRepository.getVersion();
    }

    @Override
    public String getSystemName()
    {
        return fRepository.getSystemName();
    }

    @Override
    public String getShortSystemName()
    {
        return fRepository.getShortSystemName();
    }

    @Override
    public String getSystemVersion()
    {
        return fRepository.getSystemVersion();
    }

    /**
     * The Subversion-specific queries from here down pass their locations and strings on as given,
     * with no path rewriting such as the @ suffix that getCommandLinePath adds.
     */
    @Override
    public Collection<SVNCoreFileLocation> getRootDirectoriesInRepository(SVNCoreFileLocation fileLocation)
        throws ConfigurationManagementException
    {
        return fRepository.getRootDirectoriesInRepository(fileLocation);
    }

    @Override
    public void assertRepositoryLocationExists(SVNCoreFileLocation location)
        throws ConfigurationManagementException
    {
        fRepository.assertRepositoryLocationExists(location);
    }

    @Override
    public Collection<String> getTags(String parent)
        throws ConfigurationManagementException
    {
        return fRepository.getTags(parent);
    }

    @Override
    public boolean isRepositoryCreationSupported()
    {
        return fRepository.isRepositoryCreationSupported();
    }

    /**
     * No check of isRepositoryCreationSupported is made here; the wrapped repository decides what
     * happens when creation is not supported.
     */
    @Override
    public String createRepository(File path)
        throws ConfigurationManagementException
    {
        return fRepository.createRepository(path);
    }

    /**
     * Returns the wrapped repository's collection reference itself, not a copy.
     */
    @Override
    public Collection<Revision> getRevisionsFor(SVNCoreFileLocation fileLocation)
        throws ConfigurationManagementException
    {
        return fRepository.getRevisionsFor(fileLocation);
    }
}
