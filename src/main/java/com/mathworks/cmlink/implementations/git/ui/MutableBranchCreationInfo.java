/*
 * Holds the new branch name and source commit while they are edited, notifies listeners after each
 * set, and turns them into BranchParameters; the name starts empty and the source commit starts as
 * "HEAD".
 */
package com.mathworks.cmlink.implementations.git.ui;

import com.mathworks.cmlink.implementations.git.branch.BranchParameters;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.util.collections.CopyOnWriteList;

import java.util.Collection;

public class MutableBranchCreationInfo
{
    private String iBranchName;
    private String iSourceCommit;

    private final Collection<Listener> fListeners;

    public MutableBranchCreationInfo()
    {
        iBranchName = "";
        iSourceCommit = "HEAD";
        fListeners = new CopyOnWriteList<>();
    }

    public void addListener( final Listener listener )
    {
        fListeners.add(listener);
    }

    public void setBranchName( final String branchName )
    {
        // Listeners are notified on every call, even when the name has not changed.
        iBranchName = branchName;

        for ( Listener listener : fListeners )
        {
            listener.branchNameUpdated();
        }
    }

    public String getBranchName()
    {
        return iBranchName;
    }

    /**
     * The source object is passed unchanged to each listener's sourceCommitUpdated.
     */
    public void setSourceCommit( final String sourceCommit, final Object source )
    {
        String old = iSourceCommit;

        iSourceCommit = sourceCommit;

        for ( Listener listener : fListeners )
        {
            listener.sourceCommitUpdated(source);
        }
    }

    public String getSourceCommit()
    {
        return iSourceCommit;
    }

    public BranchParameters generate() throws GitException
    {
        // An empty name is rejected; the source commit is passed through unchecked, so the default
        // gives a branch from "HEAD".
        if (iBranchName.isEmpty())
        {
            throw new GitException( GitResources.getString("exception.noBranchSpecified") );
        }

        return new BranchParameters(iBranchName, iSourceCommit);
    }

    public interface Listener
    {
        public void branchNameUpdated();
        public void sourceCommitUpdated( final Object source);
    }

    /**
     * Empty implementations of both callbacks, so a subclass overrides only the one it needs.
     */
    public static abstract class AbstractListener implements Listener
    {
        @Override public void branchNameUpdated() { }
        @Override public void sourceCommitUpdated( final Object source ) { }
    }
}
