/*
 * Builds a chain of directory update controllers from the registered
 * DirectoryUpdateControllerFactory implementations and runs an action through that chain. Each
 * factory's controller is wrapped around the chain built so far, so the last factory's controller
 * is outermost. The innermost step trims the MATLAB path when a single directory is given, and is
 * a plain pass-through when a collection is given. The factory list is looked up once into a
 * static field and is shared by all instances.
 */
package com.mathworks.cmlink.management.path;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.util.ImplementorsCacheFactory;

import java.io.File;
import java.util.Collection;

public class OsgiDirectoryUpdateController implements DirectoryUpdateController {
    private final DirectoryUpdateController fControllerChain;
    private static Collection<DirectoryUpdateControllerFactory> PROVIDERS = getProviders();
    
    public OsgiDirectoryUpdateController(File directory) {
        // For one directory the base step removes that directory from the MATLAB path around the
        // action, so every factory controller does its work outside the trimming.
        DirectoryUpdateController outermostController = new PathDisablingAction(directory);
        for (DirectoryUpdateController controller : generateFor(directory)) {
            // With factories A then B the chain becomes B around A around the base step: B runs
            // first and calls A, A calls the base step, and the base step runs the action.
            outermostController = wrapController(controller, outermostController);
        }
        fControllerChain = outermostController;
    }
    
    public OsgiDirectoryUpdateController(Collection<File> directories){
        // A collection gets no trimming; its base step just calls the action.
        DirectoryUpdateController outermostController = new NoOpUpdater();
        for (DirectoryUpdateController controller : generateFor(directories)) {
            outermostController = wrapController(controller, outermostController);
        }
        fControllerChain = outermostController;
    }
    
    @Override
    public <T> T execute(ExceptionSpecificCallable<T, ConfigurationManagementException> action) throws ConfigurationManagementException {
        return fControllerChain.execute(action);
    }
    
    /**
     * Returns a controller that runs outer with a callable which runs the whole inner chain on the
     * given action.
     */
    private DirectoryUpdateController wrapController(final DirectoryUpdateController outer, final DirectoryUpdateController inner) {
        return new DirectoryUpdateController() {
            @Override
            public <T> T execute(
                ExceptionSpecificCallable<T, ConfigurationManagementException> action)
            throws ConfigurationManagementException {
                return outer.execute(wrap(action, inner));
            }
        };
    }
    
    /**
     * Turns a controller into a callable, so that an outer controller can treat running the inner
     * chain as its own action.
     */
    private <T> ExceptionSpecificCallable<T, ConfigurationManagementException> wrap(
        final ExceptionSpecificCallable<T, ConfigurationManagementException> action, final DirectoryUpdateController controller) {
        return new ExceptionSpecificCallable<T, ConfigurationManagementException>() {
            @Override
            public T call() throws ConfigurationManagementException {
                return controller.execute(action);
            }
        };
    }
    
    private Collection<DirectoryUpdateController> generateFor(Collection<File> directories){
        return ListTransformer.transform(PROVIDERS, factory -> factory.provideFor(directories));
    }
    
    private Collection<DirectoryUpdateController> generateFor(File directory) {
        return ListTransformer.transform(PROVIDERS, factory -> factory.provideFor(directory));
    }
    
    private static Collection<DirectoryUpdateControllerFactory> getProviders() {
        return ImplementorsCacheFactory.getInstance().getImplementors(DirectoryUpdateControllerFactory.class);
    }
    
    private class NoOpUpdater implements DirectoryUpdateController {
        @Override
        public <T> T execute(final ExceptionSpecificCallable<T, ConfigurationManagementException> action) throws ConfigurationManagementException {
            return action.call();
        }
    }
}
