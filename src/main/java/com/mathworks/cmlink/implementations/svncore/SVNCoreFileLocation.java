package com.mathworks.cmlink.implementations.svncore;

import com.mathworks.cmlink.api.ConfigurationManagementException;

/**
 * A repository path string plus a directory flag. Ordering compares the path strings only and
 * ignores the flag.
 */
public class SVNCoreFileLocation implements Comparable<SVNCoreFileLocation>
{
    private final String fLocation;
    private final boolean fIsDir;

    private final static String TRUNK_STRING = "/trunk";
    private final static int TRUNK_STRING_LENGTH = TRUNK_STRING.length();

    public SVNCoreFileLocation(String location, boolean isDir)
    {
        super();

        this.fIsDir = isDir;
        this.fLocation = location;
    }

    /**
     * A location given without a flag counts as a directory.
     */
    public SVNCoreFileLocation(String location)
    {
        this(location, true);
    }

    public String getPath()
    {
        return this.fLocation;
    }

    public String getCommandLinePath()
    {
        String path = this.getPath();

        // If the path contains an '@' then we need to append an '@' to ensure this is parsed properly as a filename and not a
        // revision.

        if (path.contains("@"))
        {
            path += "@";
        }

        return path;
    }

    public boolean isDir()
    {
        return fIsDir;
    }

    public int compareTo(SVNCoreFileLocation other)
    {
        return this.fLocation.compareTo(other.getPath());
    }

    /**
     *
     * @return the Trunk Folder Location
     */
    public SVNCoreFileLocation getTrunkLocation()
    {
        String delim;

        if (this.fLocation.endsWith(TRUNK_STRING))
        {
            delim = TRUNK_STRING;
        }
        else
        {
            delim = TRUNK_STRING + "/";
        }

        // Here we have to ask if the location exists that we are concerned
        // with, if it does then clip the string at the end of the trunk
        // string and return.

        if (!this.fLocation.contains(delim))
        {
            // we have no trunk location
            return null;
        }

        // lastIndexOf picks the last "/trunk" when there are several. Adding its length (6) keeps
        // the segment and drops whatever follows it.
        final int delimIndex = fLocation.lastIndexOf(delim)
            + TRUNK_STRING_LENGTH;

        if( delimIndex < 0)
        {
            return null;
        }

        return new SVNCoreFileLocation(fLocation.substring(0, delimIndex));
    }

    /**
     *
     * @return The Trunk Root Location
     */
    public SVNCoreFileLocation getTrunkRoot()
    {
        final SVNCoreFileLocation trunkLoc = this.getTrunkLocation();

        if(trunkLoc != null)
        {
            String name = trunkLoc.getPath();
            name = name.substring(0, name.length() - "trunk/".length());

            return new SVNCoreFileLocation(name);
        }
        else
        {
            return null;
        }
    }

    /**
     * Maps this location onto the corresponding location inside the given tag.
     *
     * @throws com.mathworks.cmlink.api.ConfigurationManagementException if there is no trunk location
     */
    public SVNCoreFileLocation getLocationForTag(final String tag)
        throws ConfigurationManagementException
    {
        String name = getTagRoot(tag).getPath();

        final SVNCoreFileLocation trunkLocation = getTrunkLocation();

        if (trunkLocation == null)
        {
            throw new SVNException("file.tag.noTrunk.exception"); //$NON-NLS-1$
        }

        final String trunkPath = trunkLocation.getPath();
        final String filePath = fLocation;

        String relativePath = getRelativePath(trunkPath, filePath);

        // For a file only the directory part is kept, with its trailing slash, so the result is
        // the tag folder the file goes into. "a/b.m" gives "a/". A file directly in the trunk
        // gives "".
        if (!this.fIsDir)
        {
            relativePath =
                relativePath.substring(0, relativePath.lastIndexOf('/') + 1);
        }

        name += "/" + relativePath;

        return new SVNCoreFileLocation(name);
    }

    /**
     *
     * @param trunkPath A String that represents the trunk path
     * @param filePath The path of the file of which to determine the relative path
     * @return A String that represents what the relative file path
     */
    public static String getRelativePath(final String trunkPath, final String filePath)
    {
        String relativePath;
        // filePath must equal trunkPath, or start with it followed by one separator, which the +1
        // skips: ("/r/trunk", "/r/trunk/a/b.m") gives "a/b.m". A shorter filePath throws
        // StringIndexOutOfBoundsException.
        final int length = trunkPath.length();
        if(filePath.length() == length)
        {
            relativePath = "";
        }
        else
        {
            relativePath = filePath.substring(length + 1);
        }

        return relativePath;
    }

    /**
     *
     * @param tagName the name of the tag
     * @return the location of the tag's root folder
     * @throws ConfigurationManagementException if there is no trunk root
     */
    public SVNCoreFileLocation getTagRoot(String tagName)
        throws ConfigurationManagementException
    {
        final SVNCoreFileLocation trunkLoc = this.getTrunkRoot();
        final String name;
        if (trunkLoc != null)
        {
            name = String.format("%s/tags/%s", trunkLoc.getPath(), tagName );
        }
        else
        {
            throw new SVNException("file.tag.noTrunk.exception"); //$NON-NLS-1$
        }

        return new SVNCoreFileLocation(name);
    }

    public String toString()
    {
        return this.fLocation;
    }
}
