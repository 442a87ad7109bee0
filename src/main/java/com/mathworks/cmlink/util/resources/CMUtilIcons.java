/*
 * Loads icons from this package's resources folder by file name; the two-argument form combines
 * two of them into one IconSet, with the overlay first.
 */
package com.mathworks.cmlink.util.resources;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.IconSet;

import javax.swing.Icon;

public class CMUtilIcons {

    public static Icon getIcon(String filename) {
        return IconEnumerationUtils.getIcon("/com/mathworks/cmlink/util/resources", filename);
    }

    public static Icon getIcon(String overlay, String icon) {
        return new IconSet(new Icon[]{getIcon(overlay), getIcon(icon)});
    }

}
