/*
 * Decorates a CM adapter so that each repository operation runs through a CMQueue, and so on the
 * one thread that every CMExecutorService user shares. Each overriding method wraps the matching
 * super call in a Callable and passes a resource key and an auto-cancellable flag. Queries,
 * connect and disconnect are auto-cancellable; operations that change the sandbox or repository
 * are not. After the queue is disposed, operations that have not yet started fail with an abort
 * exception and never reach the delegate.
 */
package com.mathworks.cmlink.util.queue;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;
import com.mathworks.cmlink.util.decoration.CMAdapterInjectableDecorator;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;

public class CMAdapterQueued extends CMAdapterInjectableDecorator
{
    /**
     * The caller's queue; its disposed flag and current-task tracking govern every call made
     * through this adapter.
     */
    private final CMQueue fCMQueue;

    public CMAdapterQueued( InternalCMAdapter delegate, CMQueue queue )
    {
        super( delegate );
        fCMQueue = queue;
    }

    /**
     * Builds a private queue whose monitor discards busy and free events and which has no
     * terminator, so a running operation can never be terminated through it.
     */
    public CMAdapterQueued( InternalCMAdapter delegate )
    {
        this( delegate, new CMQueue( new CMMonitor()
        {
            @Override
            public void sendCMBusyEvent( String startedTask )
            {
            }

            @Override
            public void sendCMFreeEvent()
            {
            }
        } ) );
    }


    @Override
    public boolean isReady()
    {
        // Any failure, including a disposed queue or an interrupted wait, makes the adapter report
        // not ready instead of throwing.
        final boolean defaultValue = false;
        return fCMQueue.executeInThreadPoolReturningDefaultValueOnError( "cmTask.isReady", true, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return CMAdapterQueued.super.isReady();
            }
        }, defaultValue );
    }

    @Override
    public Map<File, FileState> getFileState( final Collection<File> files ) throws ConfigurationManagementException
    {
        // When called off the CM thread, the delegate's ConfigurationManagementException is
        // rethrown unchanged. A call made on the CM thread runs inline, and the exception comes
        // back wrapped once more.
        return fCMQueue.executeInThreadPool( "cmTask.getCheckedOutStatus", true, new Callable<Map<File, FileState>>()
        {
            @Override
            public Map<File, FileState> call() throws ConfigurationManagementException
            {
                return CMAdapterQueued.super.getFileState( files );
            }
        } );
    }

    @Override
    public Map<File, FileState> getStateForAllKnownFilesRecursively( final File sandboxDirectory ) throws
            ConfigurationManagementException
    {
        // Shares the getCheckedOutStatus key with getFileState, so the busy event shows the same
        // description. Because it is auto-cancellable, disposing the queue during the scan calls
        // the terminator if the queue has one.
        return fCMQueue.executeInThreadPool( "cmTask.getCheckedOutStatus", true, new Callable<Map<File, FileState>>()
        {
            @Override
            public Map<File, FileState> call() throws ConfigurationManagementException
            {
                return CMAdapterQueued.super.getStateForAllKnownFilesRecursively( sandboxDirectory );
            }
        } );
    }

    @Override
    public void add( final Collection<File> files ) throws ConfigurationManagementException
    {
        // Not auto-cancellable: disposing the queue while an add runs does not call the
        // terminator. The add finishes, and only tasks that start later abort.
        fCMQueue.executeInThreadPool( "cmTask.add", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.add( files );
                // A Callable must return a value, and null is the only value of Void.
                return null;
            }
        } );
    }

    @Override
    public void remove( final Collection<File> files ) throws ConfigurationManagementException
    {
        fCMQueue.executeInThreadPool( "cmTask.remove", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.remove( files );
                return null;
            }
        } );
    }

    /**
     * The CoreAction supplies its own description and cancel ability through CMQueue, so no
     * resource key or flag is passed.
     */
    public void process( CoreAction action ) throws ConfigurationManagementException
    {
        fCMQueue.executeInThreadPool( action );
    }

    @Override
    public void moveFile( final File oldLocation, final File newLocation ) throws ConfigurationManagementException
    {
        // Runs as one queued task, so no other queued CM operation runs while the move is in
        // progress.
        fCMQueue.executeInThreadPool( "cmTask.move", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.moveFile( oldLocation, newLocation );
                return null;
            }
        } );
    }

    @Override
    public void removeTag( final String tagName, final String filePath, final File fileInSandbox ) throws ConfigurationManagementException
    {
        // Uses the same key as the collection overload of removeTag below, so the two are
        // indistinguishable in busy events.
        fCMQueue.executeInThreadPool( "cmTask.removeTag", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.removeTag( tagName, filePath, fileInSandbox );
                return null;
            }
        } );
    }

    @Override
    public String getRepositorySpecifier( final File sandboxDirectory ) throws ConfigurationManagementException
    {
        // Resolving the repository counts as a query, so disposing the queue during it may
        // terminate it.
        return fCMQueue.executeInThreadPool( "cmTask.repositoryResolve", true, new Callable<String>()
        {
            @Override
            public String call() throws ConfigurationManagementException
            {
                return CMAdapterQueued.super.getRepositorySpecifier( sandboxDirectory );
            }
        } );
    }

    @Override
    public void checkout( final Collection<File> files ) throws ConfigurationManagementException
    {
        // Like every sandbox-changing call here, a checkout already running is left to finish when
        // the queue is disposed.
        fCMQueue.executeInThreadPool( "cmTask.checkout", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.checkout( files );
                return null;
            }
        } );
    }

    @Override
    public void uncheckout( final Collection<File> files ) throws ConfigurationManagementException
    {
        fCMQueue.executeInThreadPool( "cmTask.uncheckout", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.uncheckout( files );
                return null;
            }
        } );
    }

    @Override
    public void checkin( final Collection<File> files, final String comment ) throws ConfigurationManagementException
    {
        // Both checkin overloads use the same key, so the busy description does not show whether
        // files or a directory are being checked in.
        fCMQueue.executeInThreadPool( "cmTask.checkin", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.checkin( files, comment );
                return null;
            }
        } );
    }

    @Override
    public void checkin( final File directory, final String comment ) throws ConfigurationManagementException
    {
        fCMQueue.executeInThreadPool( "cmTask.checkin", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.checkin( directory, comment );
                return null;
            }
        } );
    }

    @Override
    public void getLatest( final Collection<File> files ) throws ConfigurationManagementException
    {
        fCMQueue.executeInThreadPool( "cmTask.getLatest", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.getLatest( files );
                return null;
            }
        } );
    }

    @Override
    public Map<File, Boolean> isLatest( final Collection<File> files ) throws ConfigurationManagementException
    {
        // Returns the delegate's map as it comes back from the CM thread.
        return fCMQueue.executeInThreadPool( "cmTask.isLatest", true, new Callable<Map<File, Boolean>>()
        {
            @Override
            public Map<File, Boolean> call() throws ConfigurationManagementException
            {
                return CMAdapterQueued.super.isLatest( files );
            }
        } );
    }

    @Override
    public void update( final File fileInSandbox ) throws ConfigurationManagementException
    {
        fCMQueue.executeInThreadPool( "cmTask.update", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.update( fileInSandbox );
                return null;
            }
        } );
    }

    @Override
    public void connect() throws ConfigurationManagementException
    {
        // Marked auto-cancellable, so disposing a queue that has a terminator can cut short a
        // connection attempt that is still running.
        fCMQueue.executeInThreadPool( "cmTask.connect", true, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.connect();
                return null;
            }
        } );
    }

    @Override
    public void disconnect() throws ConfigurationManagementException
    {
        // Auto-cancellable, like connect.
        fCMQueue.executeInThreadPool( "cmTask.disconnect", true, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.disconnect();
                return null;
            }
        } );
    }

    @Override
    public void getRevision( final Map<File, Revision> revisionMap ) throws ConfigurationManagementException
    {
        fCMQueue.executeInThreadPool( "cmTask.revert", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.getRevision( revisionMap );
                return null;
            }
        } );
    }

    @Override
    public void export( final Map<File, Revision> sandboxRevisionMap, final Map<File, File> sandboxDestinationMap ) throws ConfigurationManagementException
    {
        // Not auto-cancellable, so a running export completes even if the queue is disposed.
        fCMQueue.executeInThreadPool( "cmTask.export", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.export( sandboxRevisionMap, sandboxDestinationMap );
                return null;
            }
        } );
    }

    @Override
    public void resolveConflict( final File file ) throws ConfigurationManagementException
    {
        fCMQueue.executeInThreadPool( "cmTask.resolve", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.resolveConflict( file );
                return null;
            }
        } );
    }

    @Override
    public void addTagRecursively( final File sandboxRoot, final String tag, final String comment ) throws ConfigurationManagementException
    {
        // Shares the addTag key with the collection overload below.
        fCMQueue.executeInThreadPool( "cmTask.addTag", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.addTagRecursively( sandboxRoot, tag, comment );
                return null;
            }
        } );
    }

    @Override
    public void addTag( final Collection<File> files, final String tag, final String comment ) throws ConfigurationManagementException
    {
        fCMQueue.executeInThreadPool( "cmTask.addTag", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.addTag( files, tag, comment );
                return null;
            }
        } );
    }

    @Override
    public void removeTag( final Collection<File> filesToTag, final String tag, final String comment ) throws ConfigurationManagementException
    {
        fCMQueue.executeInThreadPool( "cmTask.removeTag", false, new Callable<Void>()
        {
            @Override
            public Void call() throws ConfigurationManagementException
            {
                CMAdapterQueued.super.removeTag( filesToTag, tag, comment );
                return null;
            }
        } );
    }

    @Override
    public Collection<String> getTags( final File fileInSandbox ) throws ConfigurationManagementException
    {
        // A query, so it can be cut short by disposing the queue.
        return fCMQueue.executeInThreadPool( "cmTask.getTags", true, new Callable<Collection<String>>()
        {
            @Override
            public Collection<String> call() throws ConfigurationManagementException
            {
                return CMAdapterQueued.super.getTags( fileInSandbox );
            }
        } );
    }

    @Override
    public Collection<Revision> listRevisions( final File file ) throws ConfigurationManagementException
    {
        return fCMQueue.executeInThreadPool( "cmTask.listRevisions", true, new Callable<Collection<Revision>>()
        {
            @Override
            public Collection<Revision> call() throws ConfigurationManagementException
            {
                return CMAdapterQueued.super.listRevisions( file );
            }
        } );
    }

    @Override
    public Map<File, Boolean> isStored( final Collection<File> fileInSandbox ) throws ConfigurationManagementException
    {
        // Returns the delegate's map unchanged; failures propagate as
        // ConfigurationManagementException.
        return fCMQueue.executeInThreadPool( "cmTask.isStored", true, new Callable<Map<File, Boolean>>()
        {
            @Override
            public Map<File, Boolean> call() throws ConfigurationManagementException
            {
                return CMAdapterQueued.super.isStored( fileInSandbox );
            }
        } );
    }

    @Override
    public Collection<String> getForbiddenFileNames()
    {
        // On any error the caller gets an empty, mutable HashSet instead of an exception. The set
        // is created anew for each call, so callers never share it.
        return fCMQueue.executeInThreadPoolReturningDefaultValueOnError( "cmTask.getForbiddenFileNames", true, new Callable<Collection<String>>()
        {
            @Override
            public Collection<String> call() throws ConfigurationManagementException
            {
                return CMAdapterQueued.super.getForbiddenFileNames();
            }
        }, new HashSet<String>() );
    }
}
