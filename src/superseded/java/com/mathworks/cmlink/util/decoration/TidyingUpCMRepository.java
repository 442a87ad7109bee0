/*
 * Wraps a repository so that a failed sandbox retrieval leaves no new files behind. It lists the
 * sandbox's children before delegating; on ConfigurationManagementException it deletes each child
 * absent from that list and then rethrows the same exception. Unchecked exceptions skip this
 * cleanup.
 */
package com.mathworks.cmlink.util.decoration;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMRepository;
import com.mathworks.cmlink.util.events.CMRepositoryDecorator;
import com.mathworks.toolbox.shared.computils.file.FileDeleter;
import com.mathworks.toolbox.shared.computils.file.FileLists;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

public class TidyingUpCMRepository extends CMRepositoryDecorator {
    public TidyingUpCMRepository(InternalCMRepository decoration) {
        super(decoration);
    }

    @Override
    public void retrieveSandboxFromRepository(final String repositorySpecifier,
                                              final File sandboxRoot) throws ConfigurationManagementException {
        // The HashSet makes contains fast for the filter; File equality compares pathnames, so
        // files that existed before still match when they are listed again as new File objects.
        final Collection<File> filesBeforeSync = new HashSet<File>(FileLists.listAllChildren(sandboxRoot));
        try {
            super.retrieveSandboxFromRepository(repositorySpecifier, sandboxRoot);
        } catch (ConfigurationManagementException e) {
            // Remove files left behind by the failed retrieval, keeping those that existed before.
            cleanUp(FileLists.listAllChildren(sandboxRoot, new FileFilter() {
                public boolean accept(File candidate) {
                    return !filesBeforeSync.contains(candidate);
                }
            }));

            throw e;
        }
    }

    private static void cleanUp(Collection<File> filesToDelete) {
        for (File file : filesToDelete) {
            try {
                // Failures are ignored so that one undeletable file neither stops the remaining
                // deletions nor replaces the retrieval error being rethrown.
                FileDeleter.deleteFile(file);
            } catch (IOException ignored) {}
        }
    }
}
