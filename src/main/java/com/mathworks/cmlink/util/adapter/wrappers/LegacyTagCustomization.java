/*
 * Provides a tagging action. It asks the user for a tag and, if the adapter requires one, a
 * comment, then applies the trimmed tag recursively from the adapter's root directory. A null
 * result from either dialog ends the action without tagging. A tag that is empty after trimming,
 * and any failure while tagging, go to the application's exception handler under the adapter's
 * short system name and are not thrown.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.util.resources.CMUtilIcons;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.dialog.CommentRetrieverDialog;
import com.mathworks.cmlink.util.ui.dialog.TagSpecificationDialog;

import java.io.File;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class LegacyTagCustomization implements CoreAction
{
    /**
     * Serves as the starting text of the comment dialog and as the comment when tags need none.
     */
    private static final String NO_COMMENT = "";
    private final CMAdapterWrapper fCMAdapterWrapper;
    private final File fTagDir;
    private final ApplicationInteractor fApplicationInteractor;

    public LegacyTagCustomization(CMAdapterWrapper cmAdapterWrapper)
    {
        fCMAdapterWrapper = cmAdapterWrapper;
        // The root directory and interactor are read once here, and these same values are used by
        // every later execute.
        fTagDir = fCMAdapterWrapper.getRootDir();
        fApplicationInteractor = cmAdapterWrapper.getApplicationInteractor();
    }

    @Override
    public void execute() throws ConfigurationManagementException
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
            }
        });

        // A null tag ends the action with no tagging and no error.
        String tag = TagSpecificationDialog.getTag(new ApplicationInteractorWrapper(fApplicationInteractor));
        if (tag == null)
        {
            return;
        }

        String comment;
        if (fCMAdapterWrapper.doTagsNeedComments())
        {
            comment = CommentRetrieverDialog.getComment(fApplicationInteractor, NO_COMMENT, enteredComment -> {});
        }
        else
        {
            comment = NO_COMMENT;
        }
        // Only the dialog branch can yield null here, since NO_COMMENT is a non-null constant.
        if (comment == null)
        {
            return;
        }

        // Trimming happens after both dialogs, so a tag of only spaces, such as "  ", passes the
        // null check and becomes empty here.
        final String tag2 = correctTag(tag);

        try
        {
            // Thrown inside the try so that the empty-tag message reaches the same exception
            // handler as tagging failures.
            if (tag2.isEmpty())
            {
                throw new ConfigurationManagementException(CMUtilResources.getString("legacy.tag.emptyError"));
            }

            fCMAdapterWrapper.addTagRecursively(fTagDir, tag2, comment);
        }
        catch (final ConfigurationManagementException e)
        {
            fApplicationInteractor.getExceptionHandler().handle(e, fCMAdapterWrapper.getShortSystemName());
        }
    }

    private static String correctTag(final String tag2)
    {
        return tag2.trim();
    }

    public String getDescription()
    {
        return CMUtilResources.getString("legacy.tag.description");
    }

    /**
     * Static, unlike getDescription, so the name and icon can be read without creating an
     * instance.
     */
    public static String getName()
    {
        return CMUtilResources.getString("legacy.tag.name");
    }

    public static Icon provideIcon()
    {
        return CMUtilIcons.getIcon("tag_16.png");
    }

    public boolean canCancel()
    {
        return true;
    }
}
