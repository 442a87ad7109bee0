/*
 * Loads the icons used by the Subversion integration through IconEnumerationUtils, each from an
 * image file stored in this class's own package folder.
 */
package com.mathworks.cmlink.implementations.svncore.resources;

import com.mathworks.common.icons.IconEnumerationUtils;

import javax.swing.Icon;

public class SVNIcons
{
    public static Icon getSVNPropertyIcon()
    {
        return retrieveIcon("svn_property_icon.png");
    }

    public static Icon getAddPropertyIcon()
    {
        return retrieveIcon("add.gif");
    }

    public static Icon getRemovePropertyIcon()
    {
        return retrieveIcon("remove.gif");
    }
    
    public static Icon getClearLoginIcon()
    {
        return retrieveIcon("clear_16.png");
    }
    
    public static Icon getCleanUpIcon()
    {
        return retrieveIcon("clean_up_16.png");
    }

    private static Icon retrieveIcon(final String iconName)
    {
        // Turning the package name's dots into slashes and adding a trailing slash gives the
        // resource folder, for example com/mathworks/cmlink/implementations/svncore/resources/.
        String path = SVNIcons.class.getPackage().getName().replace(".", "/") + "/";
        return IconEnumerationUtils.getIcon(path, iconName);
    }

}
