/*
 * Wraps an InternalCMRepository. Interactor methods forward through the CMInteractorDecorator
 * superclass, and repository-specific methods forward through fDelegate. Because decorators can
 * wrap decorators, static and instance helpers walk the fDelegate chain, either to find a layer of
 * an exact decorator class or to reach the innermost repository that is not a decorator.
 */
package com.mathworks.cmlink.util.events;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.internalapi.InternalRepositorySupportedFeature;
import com.mathworks.cmlink.util.internalapi.SandboxMapping;

import java.awt.Window;
import java.io.File;

public class CMRepositoryDecorator extends CMInteractorDecorator implements InternalCMRepository
{
    /**
     * The same object passed to super, kept under the repository type so that repository methods
     * and the chain walks can use it without casts.
     */
    protected final InternalCMRepository fDelegate;

    public CMRepositoryDecorator(InternalCMRepository interactor)
    {
        super(interactor);
        fDelegate = interactor;
    }

    @Override
    public String getID()
    {
        return fDelegate.getID();
    }

    @Override
    public boolean isPrimary()
    {
        return fDelegate.isPrimary();
    }

    /**
     * Returns only the next layer inward, which may itself be another decorator. Use
     * getCoreDelegate() for the innermost repository.
     */
    public InternalCMRepository getDelegate()
    {
        return fDelegate;
    }

    @Override
    public void retrieveSandboxFromRepository(String repositoryLocation, File rootPath)
        throws ConfigurationManagementException
    {
        fDelegate.retrieveSandboxFromRepository(repositoryLocation, rootPath);
    }

    @Override
    public String browseForRepositoryPath(String repositoryLocation, Window parent)
        throws ConfigurationManagementException
    {
        return fDelegate.browseForRepositoryPath(repositoryLocation, parent);
    }

    @Override
    public void convertFolderToSandbox(File unconvertedSandbox)
        throws ConfigurationManagementException
    {
        fDelegate.convertFolderToSandbox(unconvertedSandbox);
    }

    @Override
    public boolean isFeatureSupported(RepositorySupportedFeature feature)
    {
        return fDelegate.isFeatureSupported(feature);
    }

    @Override
    public boolean isInternalFeatureSupported(InternalRepositorySupportedFeature feature)
    {
        return fDelegate.isInternalFeatureSupported(feature);
    }

    /**
     * The argument must be a CMRepositoryDecorator, or the first cast throws ClassCastException.
     * The search starts with its delegate, so the argument itself is never returned, and matching
     * uses exact class equality, so subclasses of clazz do not match. With A -> B -> core,
     * extractDelegate(A, B.class) returns B, but extractDelegate(A, A.class) returns null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CMRepositoryDecorator> T extractDelegate(InternalCMRepository repository,
                                                                      Class<T> clazz)
    {
        CMRepositoryDecorator decorator = (CMRepositoryDecorator) repository;
        while (true)
        {
            InternalCMRepository delegate = decorator.fDelegate;
            if (delegate instanceof CMRepositoryDecorator)
            {
                decorator = (CMRepositoryDecorator) delegate;

                if (decorator.getClass().equals(clazz))
                {
                    return clazz.cast(decorator);
                }
            }
            else
            {
                // Reached at the first delegate that is not a decorator. That includes a null
                // delegate, because instanceof is false for null.
                return null;
            }
        }
    }

    /**
     * Follows fDelegate inward until it reaches a layer that is not a CMRepositoryDecorator, and
     * returns that layer. With A -> B -> core, calling this on A moves to B and returns core. If
     * some layer's delegate is null, it returns null.
     */
    public InternalCMRepository getCoreDelegate()
    {
        CMRepositoryDecorator current = this;

        while(true)
        {
            InternalCMRepository delegate = current.fDelegate;

            if (delegate instanceof CMRepositoryDecorator)
            {
                current = (CMRepositoryDecorator) delegate;
            }
            else
            {
                return delegate;
            }
        }
    }

    /**
     * Accepts any repository. Anything that is not a decorator, including null, is returned as is,
     * and a decorator is unwrapped down to its core.
     */
    public static InternalCMRepository stripDecorators(InternalCMRepository repository)
    {
        if (repository instanceof CMRepositoryDecorator)
        {
            return ((CMRepositoryDecorator)repository).getCoreDelegate();
        }
        else
        {
            return repository;
        }
    }

    @Override
    public SandboxMapping browseForSandboxMapping(String defaultPath,
                                                  File sandboxRoot,
                                                  Window parent)
            throws ConfigurationManagementException
    {
        return fDelegate.browseForSandboxMapping(defaultPath,
                                                 sandboxRoot,
                                                 parent);
    }
}
