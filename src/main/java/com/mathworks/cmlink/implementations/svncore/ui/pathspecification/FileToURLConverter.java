/*
 * Turns a local folder path into a file URL, with Windows backslash handling chosen by platform.
 */
package com.mathworks.cmlink.implementations.svncore.ui.pathspecification;

import com.mathworks.util.PlatformInfo;

public class FileToURLConverter
{
    public static String toURL(String path)
    {
        return toURL(path, PlatformInfo.isWindows());
    }

    public static String toURL(String path, boolean leadingBackslashN)
    {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        if (leadingBackslashN)
        {
            path = path.replaceAll("\\\\", "/");
            
            if (path.startsWith("//")) {
                path = "\\" + path.substring(2);
            }
        }

        return "file:///" + path;
    }

}
