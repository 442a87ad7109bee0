/*
 * Fills a tag selector with an SVN repository's tags and builds the URL for the tag the user
 * picks. A failed tag query yields an empty list. URLs are formed from the trunk root of the given
 * path plus either a tags entry or trunk.
 */
package com.mathworks.cmlink.implementations.svncore.ui.repository;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.SVNCoreFileLocation;
import com.mathworks.cmlink.implementations.svncore.SVNCoreRepository;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.repository.TagSelectorWidget;

import java.util.ArrayList;
import java.util.Collection;

public class SVNCoreTagsSelectorWidget extends TagSelectorWidget
{
    private final SVNCoreRepository fSVNRepository;

    public SVNCoreTagsSelectorWidget(RepositoryPathModel pathModel,
                                     RepositoryPathModel targetRepositoryPath,
                                     SVNCoreRepository svnRepository)
    {
        super(pathModel, targetRepositoryPath);
        fSVNRepository = svnRepository;
    }

    protected Collection<String> getTags(String path)
    {
        try
        {
            // Any ConfigurationManagementException gives an empty collection, so the user sees no
            // tags rather than an error.
            return fSVNRepository.getTags(path);
        }
        catch (ConfigurationManagementException ignored)
        {
            return new ArrayList<String>();
        }
    }

    /**
     * With trunk root R, tag "v1" gives R + "/tags/v1", and a null tag gives R + "/trunk".
     */
    protected String makeTagString(String path, String tag)
    {
        final StringBuilder builder = new StringBuilder();
        builder.append(getTrunkRoot(path));
        if (tag != null)
        {
            builder.append("/tags/");
            builder.append(tag);
        }
        else
        {
            builder.append("/trunk");
        }
        return builder.toString();
    }

    /**
     * Parses the path into an SVNCoreFileLocation and takes its trunk root's path as the base for
     * both URL forms.
     */
    private static String getTrunkRoot(String path)
    {
        final SVNCoreFileLocation location = new SVNCoreFileLocation(path);
        return location.getTrunkRoot().getPath();
    }


    protected String getNoItemsDetectedMessage()
    {
        return SVNResources.getString("ui.repoBrowser.tagSelection.Unavailable");
    }
}
