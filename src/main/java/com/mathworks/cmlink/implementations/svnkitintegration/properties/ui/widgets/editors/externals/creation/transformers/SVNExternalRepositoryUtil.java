/*
 * Parsing helpers shared by the specifiers: spaces become %20 so java.net.URI accepts them, while
 * other characters that URI rejects still throw.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers;

import java.net.URI;
import java.net.URISyntaxException;

public class SVNExternalRepositoryUtil {
    public static URI asUri(final String string) throws URISyntaxException {
        return new URI(deSpace(string));
    }

    public static String deSpace(final String string) {
        return string.replace(" ", "%20");
    }
}
