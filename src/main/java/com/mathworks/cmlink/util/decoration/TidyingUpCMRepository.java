/*
 * Removes what a failed sandbox retrieval left behind: the target directory's files are listed
 * before and after, and on a fatal failure only the newly appeared ones are deleted before the
 * exception is rethrown.
 */
package com.mathworks.cmlink.util.decoration;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.events.CMRepositoryDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.toolbox.cmlinkutils.file.FileLists;
import com.mathworks.toolbox.shared.computils.file.FileDeleter;
import com.mathworks.toolbox.shared.computils.types.util.NonFatalUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

public class TidyingUpCMRepository extends CMRepositoryDecorator {

    public TidyingUpCMRepository(final InternalCMRepository delegate) {
        super(delegate);
    }

    @Override
    public void retrieveSandboxFromRepository(final String relativeLocationInRepository, final File newSandboxDirectory) throws ConfigurationManagementException {
        // Taken before delegating, so files already present are never counted as created.
        final Collection<File> beforeFiles = FileLists.listFiles(newSandboxDirectory);
        try {
            super.retrieveSandboxFromRepository(relativeLocationInRepository, newSandboxDirectory);
        } catch (final ConfigurationManagementException e) {
            if (NonFatalUtil.hasFatalCause(e)) {
                final Collection<File> created = new HashSet<File>(FileLists.listFiles(newSandboxDirectory));
                // Set difference of after minus before: with {a} before and {a, b, c} after, only
                // b and c are deleted.
                created.removeAll(beforeFiles);

                cleanUp(created);
            }

            // Rethrown whether fatal or not; after a non-fatal failure the new files are left in
            // place.
            throw e;
        }

    }

    private static void cleanUp(final Collection<File> created) {
        for (File file : created) {
            try {
                // A deletion failure is ignored so the remaining files are still tried and the
                // original exception still propagates.
                FileDeleter.deleteFile(file);
            } catch (IOException ignore) {
            }
        }
    }
}
