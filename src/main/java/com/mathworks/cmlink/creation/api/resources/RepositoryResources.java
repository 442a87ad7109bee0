/*
 * Loads the RES_REPOSITORY bundle from a resources package, formats its strings by pattern style,
 * and finds icons under the matching classpath directory.
 */
package com.mathworks.cmlink.creation.api.resources;

import com.mathworks.common.icons.IconEnumerationUtils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Icon;

public class RepositoryResources
{
    private final ResourceBundle fResourceBundle;
    private final String fResourcePath;

    public RepositoryResources(Class<?> clazz)
    {
        // Derives the base name from the class's package, so package a.b gives bundle
        // a.b.resources.RES_REPOSITORY.
        this(clazz.getPackage().getName() + ".resources");
    }

    public RepositoryResources(String baseName)
    {
        fResourceBundle = ResourceBundle.getBundle(baseName + ".RES_REPOSITORY");
        // Slash form of the base name for icon lookup, e.g. a.b.resources becomes /a/b/resources.
        fResourcePath = "/" + baseName.replace(".", "/");
    }

    public String getString(String key, Object... args)
    {
        String pattern = fResourceBundle.getString(key);
        // Patterns with a {0} placeholder use MessageFormat, all others String#format
        if (pattern.contains("{0}")) {
            return MessageFormat.format(pattern, args);
        } else {
            return String.format(pattern, args);
        }
    }

    public Icon getIcon(String name)
    {
        return IconEnumerationUtils.getIcon(fResourcePath, name);
    }
}
