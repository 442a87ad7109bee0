/*
 * Maps each local source-control status, plus a few fixed UI states, to an icon loaded from one
 * shared resource folder. Every public method goes through the private name lookup, which pairs
 * the file name with that folder path.
 */
package com.mathworks.cmlink.util.ui.icon;

import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.common.icons.IconEnumerationUtils;

import javax.swing.Icon;

/**
 * Collects the Icons used around CMLink
 * 
 * 
 */
public class CmlinkIcons
{
    private static final String PATH = "/com/mathworks/cmlink/util/ui/icon/resources/";

    /**
     * Returns null for a null status. CONFLICTED and MISSING share the error icon. UNKNOWN,
     * IGNORED and any status not listed here fall back to the unknown icon.
     */
    public static Icon getIcon(final LocalStatus status)
    {
        if(status == null)
        {
            return null;
        }

        switch(status)
        {
            case NOT_UNDER_CM:
                return getIcon("no_src_control_16.png");
            case UNMODIFIED:
                return getIcon("unmodified_16.png");
            case UNKNOWN:
                return getIcon("unknown_16.png");
            case CONFLICTED:
                return getIcon("error_16.png");
            case MODIFIED:
                return getIcon("modified_16.png");
            case ADDED:
                return getIcon("added_16.png");
            case DELETED:
                return getIcon("removed_16.png");
            case MISSING:
                return getIcon("error_16.png");
            case IGNORED:
                return getIcon("unknown_16.png");
            case EXTERNAL:
                return getIcon("external_16.png");
            default:
                return getIcon("unknown_16.png");
        }
    }

    public static Icon getCheckedOutIcon()
    {
        return getIcon("checked_out_16.png");
    }

    private static Icon getIcon(final String fileName)
    {
        // An empty name gives null without a lookup. Every caller in this class passes a fixed,
        // non-empty name.
        if(fileName.isEmpty())
        {
            return null;
        }
        return IconEnumerationUtils.getIcon(PATH, fileName);
    }

    public static Icon getValidatedIcon()
    {
        return getIcon("validated.png");
    }

    public static Icon getValidationFailedIcon()
    {
        return getIcon("error_cross.png");
    }
}
