/*
 * Checks and formats the text of one externals entry from the dialog's location value and selected
 * repository. The output is an optional -r revision option, then the URL, then the local path,
 * separated by spaces.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.toolbox.cmlinkutils.types.Mutable;

public class ExternalEntryCreator
{
    private final Mutable<String> fLocation;
    private final SelectedRepository fSelectedRepository;

    public ExternalEntryCreator(final Mutable<String> location, final SelectedRepository selectedRepository)
    {
        fLocation = location;
        fSelectedRepository = selectedRepository;
    }

    /**
     * Both the location and the repository URL must be set; callers run this check before
     * generateEntry.
     */
    public void validate() throws ConfigurationManagementException
    {
        if (fLocation.get() == null ||
            fSelectedRepository.getURL() == null)
        {
            throw new ConfigurationManagementException(SVNResources.getString("svnprop.exception.external.invalid"));
        }
    }

    public String generateEntry()
    {
        String localPath = fLocation.get().trim();
        // A path containing spaces is wrapped in double quotes unless it already contains a quote.
        // For example, my lib with surrounding blanks trims to my lib and is then quoted.
        if (localPath.contains(" ") &&
            !localPath.contains("\""))
        {
            localPath = '"' + localPath + '"';
        }

        StringBuilder propertyChange = new StringBuilder();

        final SelectedTargetRevision selectedTargetRevision = fSelectedRepository.getSelectedRevision();

        // For the latest revision no option is written, which leaves just the URL and the path.
        if (!selectedTargetRevision.isLatest())
        {
            // A specific revision is given as an -r option ahead of the URL
            propertyChange.append("-r")
                          .append(selectedTargetRevision.getSpecificRevision().getStringRepresentation())
                          .append(" ");
        }

        propertyChange.append(fSelectedRepository.getURL())
                      .append(" ")
                      .append(localPath);

        return propertyChange.toString();
    }
}
