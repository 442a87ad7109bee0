// Stand-in for MATLAB's com.mathworks.common.icons library: loads an icon from the class path.
package com.mathworks.common.icons;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconEnumerationUtils {
    private IconEnumerationUtils() {
    }

    public static Icon getIcon(String path, String name) {
        String resource = (path.startsWith("/") ? path : "/" + path) + (path.endsWith("/") ? "" : "/") + name;
        URL url = IconEnumerationUtils.class.getResource(resource);
        return url == null ? null : new ImageIcon(url);
    }
}
