/*
 * Adapter factory decorator that lets an SVNKitAdapterFactory do the lookup and wraps each result
 * in a connecting adapter or repository, each time with a new NullApplicationInteractor.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.connection;

import com.mathworks.cmlink.api.CMAdapter;
import com.mathworks.cmlink.api.CMRepository;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.SVNCoreAdapterFactoryDecorator;
import com.mathworks.cmlink.implementations.svnkitintegration.Cancellable;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitAdapter;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitAdapterFactory;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitCanceller;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitRepository;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;

import java.io.File;

public class SVNKitConnectingAdapterFactory extends SVNCoreAdapterFactoryDecorator {
    public SVNKitConnectingAdapterFactory() {
        // The default constructor supplies an SVNKitCanceller as the Cancellable.
        this(new SVNKitCanceller());
    }

    public SVNKitConnectingAdapterFactory(Cancellable cancellable) {
        super(new SVNKitAdapterFactory(cancellable));
    }

    @Override
    public CMAdapter getAdapterForThisSandboxDir(File file) throws ConfigurationManagementException {
        // The cast assumes the wrapped factory returns an SVNKitAdapter; any other adapter type
        // fails with ClassCastException.
        return new ConnectingSVNKitAdapter((SVNKitAdapter) super.getAdapterForThisSandboxDir(file),
                new NullApplicationInteractor());
    }

    @Override
    public CMRepository getRepository() {
        // Each call builds a new ConnectingSVNKitRepository around the wrapped factory's
        // repository, which also installs that decorator's construction hook on it.
        return new ConnectingSVNKitRepository((SVNKitRepository) super.getRepository(), new NullApplicationInteractor() );
    }

}
