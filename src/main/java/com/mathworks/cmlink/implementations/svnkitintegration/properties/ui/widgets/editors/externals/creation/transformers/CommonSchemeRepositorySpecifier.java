/*
 * Rewrites a URL to the scheme-relative "//host/path" form, offered only when it shares the scheme
 * of the current remote URL. Both methods parse through asUri, so spaces are encoded before
 * parsing, and a parse failure makes canTransform false and transform throw.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers;

import static com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers.SVNExternalRepositoryUtil.asUri;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;

import java.net.URI;
import java.net.URISyntaxException;

public class CommonSchemeRepositorySpecifier implements RepositorySpecificationStrategy {
    public static final String ID = "svnprop.ui.external.location.scheme.type";
    private final RemoteInfo fRemoteInfo;
    public static final String TOKEN = "//";

    public CommonSchemeRepositorySpecifier(final RemoteInfo remoteInfo) {
        fRemoteInfo = remoteInfo;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String transform(final String url) throws ConfigurationManagementException {
        try {
            String scheme = asUri(url).getScheme();
            return TOKEN + url.substring(scheme.length() + "//:".length());
        } catch (URISyntaxException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    @Override
    public boolean canTransform(final String url) {
        try {
            URI context = asUri(fRemoteInfo.getRemoteURL());
            URI resource = asUri(url);
            return context.getScheme().equals(resource.getScheme());
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
