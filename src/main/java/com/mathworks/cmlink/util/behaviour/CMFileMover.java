/*
 * Moves a file or folder inside a sandbox, either through the CM adapter or as a plain file-system
 * move, and then tells the platform's file system notifier. The adapter move is used for folders
 * when the adapter does not store folders, and for stored files whose parent lies in the sandbox.
 * Before an adapter move, the destination's parent folders are added under CM, and on Windows a
 * rename that only changes letter case is rejected. After a plain move, the destination is added
 * if its folder is stored and it is not; otherwise a status-change event is sent. Adapter and I/O
 * failures are both wrapped as FileException.
 */
package com.mathworks.cmlink.util.behaviour;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.toolbox.cmlinkutils.file.BasicFileMover;
import com.mathworks.toolbox.cmlinkutils.file.FileMover;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.toolbox.shared.computils.file.resources.FileResources;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Decorates an {@link EventBroadcastingCMAdapter} with a {@link FileMover}, moving files
 * and notifying the file system notifier of the moves.
 */
public class CMFileMover
implements FileMover
{
    private final EventBroadcastingCMAdapter fCMAdapter;
    private final FileMover fBasicFileMover;
    private final File fSandboxRoot;

    public CMFileMover(final EventBroadcastingCMAdapter cmAdapter, final File sandboxRoot)
    {
        fCMAdapter = cmAdapter;
        fBasicFileMover = new BasicFileMover();
        fSandboxRoot = sandboxRoot;
    }

    /**
     * On Windows this compares upper-cased absolute paths. For example, C:\a\Foo.m to C:\a\foo.m
     * gives equal strings and throws, and so does a move of a path onto itself.
     */
    public static void validateMove(final File src, final File dest) throws ConfigurationManagementException
    {
        if (PlatformInfo.isWindows()) {
            final String srcNorm = src.getAbsolutePath().toUpperCase();
            final String destNorm = dest.getAbsolutePath().toUpperCase();
            if (srcNorm.equals(destNorm)){
                throw new ConfigurationManagementException(FileResources.getString("exception.file.move.caseSame"));
            }
        }
    }

    @Override
    public void moveFile(final File src, final File dest) throws FileException
    {
        try {
            if (shouldAdapterDoMove(src)) {
                ensureParentDirUnderCM(dest);
                validateMove(src, dest);
                fCMAdapter.moveFile(src, dest);
            }
            else {
                fBasicFileMover.moveFile(src, dest);
                // A file moved into a stored folder joins CM; otherwise listeners are only told
                // that its status may have changed.
                if (isStored(dest.getParentFile()) && !isStored(dest)) {
                    fCMAdapter.add(Arrays.asList(dest));
                }
                else {
                    fCMAdapter.dispatchFileStatusChangeEvent(Arrays.asList(dest));
                }
            }
        } catch (ConfigurationManagementException e) {
            throw new FileException("exception.file.move.cant", e, src.getAbsolutePath(), dest.getAbsolutePath());
        } catch (IOException e) {
            throw new FileException("exception.file.move.cant", e, src.getAbsolutePath(), dest.getAbsolutePath());
        }

        // On Windows File.equals ignores letter case, so this branch catches case-only renames.
        if (PlatformInfo.isWindows() && src.equals(dest)) {
            // Case-only rename on Windows: report as a deletion and a change
            FileSystemUtils.getFileSystemNotifier().deleted(src);
            FileSystemUtils.getFileSystemNotifier().changed(dest);
        }
        else {
            FileSystemUtils.getFileSystemNotifier().moved(src, dest);
        }
    }

    /**
     * && binds tighter than ||: the adapter moves a folder when folders are not stored, or any
     * stored source whose parent is in the sandbox.
     */
    private boolean shouldAdapterDoMove(final File src) throws ConfigurationManagementException, IOException
    {
        return fCMAdapter.isFeatureSupported(AdapterSupportedFeature.FOLDERS_NOT_STORED) && src.isDirectory()
                || isStored(src) && isParentInSandbox(src);
    }

    private void ensureParentDirUnderCM(final File dest) throws ConfigurationManagementException
    {
        final CMActionManager actionManager = new BasicCMActionManager(fCMAdapter);
        final File parent = dest.getParentFile();
        // The sandbox root itself is never added; the comparison uses absolute path strings.
        if (!parent.getAbsolutePath().equals(fSandboxRoot.getAbsolutePath())) {
            actionManager.add(Arrays.asList(parent), fSandboxRoot);
        }
    }

    private boolean isParentInSandbox(final File file) throws IOException
    {
        // Canonical forms resolve links and ".." before the prefix test.
        return isParent(file.getParentFile().getCanonicalFile(), fSandboxRoot.getCanonicalFile());
    }

    private static boolean isParent(final File file, final File parent)
    {
        // Path.startsWith matches whole name elements, so /s/ab is not under /s/a, and a path
        // counts as under itself.
        return file.getAbsoluteFile().toPath().startsWith(parent.getAbsoluteFile().toPath());
    }

    private boolean isStored(final File src) throws ConfigurationManagementException
    {
        // The lookup uses the same File as the query, and its Boolean result is unboxed.
        return fCMAdapter.isStored(Arrays.asList(src)).get(src);
    }
}
