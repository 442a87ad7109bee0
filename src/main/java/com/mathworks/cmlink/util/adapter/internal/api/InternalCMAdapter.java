package com.mathworks.cmlink.util.adapter.internal.api;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.Revision;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * An InternalCMAdapter adapts a repository-specific user interface to
 * one whose calls can be handled by a generic menu/widget handling routine.
 */
public interface InternalCMAdapter extends InternalCMInteractor
{
    /** Tests for adapter-wide features. */
    public boolean isFeatureSupported(AdapterSupportedFeature feature);
    
    /** If isFeatureSupported( AdapterSupportedFeature.REPO_PARAM_INTERROGATE )
     * is true, this call returns a string that uniquely identifies
     * the repository containing the given file.  If the feature isn't supported,
     * this throws a ConfigurationManagementException.
     */
    public String getRepositorySpecifier(File file) throws ConfigurationManagementException;
    
	/** Moves a file (and any tags on it) to another file (which should be
     * under CM control, too). */
    public void moveFile( File source, File target )
        throws ConfigurationManagementException;

	/** Adds the files to their respective repositories.  They
     * must not already exist in their respective repositories. */
    public void add( Collection<File> files )
        throws ConfigurationManagementException;

    /** Removes the files from their repositories and from their parent directories. */
    public void remove( Collection<File> files )
        throws ConfigurationManagementException;

    /** Checks out a writable working copy of the file into
     * the parent directory */
    public void checkout( Collection<File> files )
        throws ConfigurationManagementException;
	
    /** Take back a checked-out sandbox copy of the file(s).  The entire
     * file(s) will be reverted, no matter which portions of the file
     * are checked out. */
	public void uncheckout( Collection<File> files )
		throws ConfigurationManagementException;

    /** Checks in the files after checkout. */
    public void checkin( Collection<File> files, String revisionComments )
        throws ConfigurationManagementException;
	
	/**
	 * Checks in a single file after checkout
	 * @param file
	 * @param revisionComments
	 * @throws ConfigurationManagementException
	 */
	public void checkin( File file, String revisionComments )
	    throws ConfigurationManagementException;
    
    /** Gets the latest revision of the files */
    public void getLatest( Collection<File> files )
        throws ConfigurationManagementException;

    /** Tests whether the given file is the latest revision. */
    public Map<File,Boolean> isLatest( Collection<File> files )
	    throws ConfigurationManagementException;

    /** Updates the sandbox of the given file;
     * may also update the listing of files, or
     * downstream information.
     */
    public void update( File sandboxParentFile )
        throws ConfigurationManagementException;
    
    /** Returns the full revision or revisions of the file.  To get the
     * text of the revision, use #export(Map, Map). */
    public void getRevision( Map<File,Revision> fileToRevisionMap )
        throws ConfigurationManagementException;

    /** Returns a map of file states for the given files.
     * @param visibleFiles Files that should have all information returned.
     * @return The return map must include mappings for all files in visibleFiles.
     * @see #getStateForAllKnownFilesRecursively
     */
    public Map<File,FileState> getFileState( Collection<File> visibleFiles )
        throws ConfigurationManagementException;
    
    /** Returns the full state of all known files under directory
     * parent, including those not currently represented in the file system.
     * This call can be slower than getFileState.
     * 
     * You may want to fall back on {@link #getFileState}, for performance reasons.
     */
    public Map<File,FileState> getStateForAllKnownFilesRecursively( File directory )
        throws ConfigurationManagementException;
    
    /**
     * Gets each Revision and writes its text to the output File mapped
     * from its file (or an existing directory, if the Revision is for a directory).
     */
    public void export(Map<File, Revision> fileToRevisionMap, Map<File, File> fileToOutputFileMap)
            throws ConfigurationManagementException;

	/**
	 * Gets the Revision that's causing the conflict on this and
	 * possibly other files.
	 */
    public Revision getRevisionCausingConflict( File file )
        throws ConfigurationManagementException;

    /**
     * Add these tags to the given file, with the optional revision comment.
     * @param tags
     */
    public void addTag( Collection<File> files, String tags, String revisionComment )
        throws ConfigurationManagementException;
	
    /** If true, addTag with a null revisionComment will throw an exception */
    public boolean doTagsNeedComments();
    
	/**
	 * remove these tags from the specific file.
	 * No-op if the tags aren't attached to the file.
	 * @param tags
	 */
    public void removeTag( Collection<File> files, String tags, String revisionComment )
        throws ConfigurationManagementException;

	/**
	 * gets the tags associated with the specific file, or type null if none.
	 * @param file
	 */
	public Collection<String> getTags( File file )
		throws ConfigurationManagementException;
	
	/** 
	 * Gets the list of changes done to this file in the form of Revisions.
	 * @throw ConfigurationManagementException if these aren't available.
	 */
	public Collection<Revision> listRevisions( File file )
	    throws ConfigurationManagementException;
    

	/**
	 * Returns whether each given file is in the repository.
	 * Files in the sandbox may not be in the repository;
	 * files in the repository may not be in the sandbox.
	 */
    public Map<File,Boolean> isStored( Collection<File> files )
        throws ConfigurationManagementException;
	
	/**
	 * Gets the list of filenames not allowed in this 
	 * repository, or null if all are allowed.  Should return null unless
	 * the adapter has strict filename requirements.
	 * @return list of forbidden names, or null if all are allowed.
	 */
	public Collection<String> getForbiddenFileNames();

	/**
	 * Remove the tag(s) in 'tags' from the file rootDirectory and its repository.
	 * Throws a ConfigurationManagementException if unable to complete this purpose.
	 */
    public void removeTag( String tags, String revisionComment, File rootDirectory )
        throws ConfigurationManagementException;
	
	/*
	 * Adds a tag with revisionComment on this file and all its ancestors.
	 * Takes effect on the repository.
	 * Throws a ConfigurationManagementException if unable to complete this purpose.
	 */
    public void addTagRecursively( File rootDirectory, String tags, String revisionComment )
        throws ConfigurationManagementException;
        
    /**
     * If possible, resolve whatever conflict is blocking the given file.  
     * @throws ConfigurationManagementException if it can't be done.
     */
    public void resolveConflict( File file )
        throws ConfigurationManagementException;   
 
    /**
     * @return True if a commit can be performed with the
     * required parameters and no files will end up being committed.
     * @throws ConfigurationManagementException if determination can't be made
     */
    public boolean canCommitEmpty()
        throws ConfigurationManagementException;
}
