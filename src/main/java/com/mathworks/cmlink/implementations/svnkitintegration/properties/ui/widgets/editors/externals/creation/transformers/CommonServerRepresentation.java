/*
 * Reduces a URL to its server-relative path when it lives on the same host and port as the current
 * remote URL; the scheme is not compared. toString returns the ID itself, not a display text.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers;

import static com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers.SVNExternalRepositoryUtil.asUri;

import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;

import java.net.URI;
import java.net.URISyntaxException;

public class CommonServerRepresentation implements RepositorySpecificationStrategy {
    public static final String ID = "svnprop.ui.external.location.scheme.server";
    private final RemoteInfo fRemoteInfo;

    public CommonServerRepresentation(final RemoteInfo remoteInfo) {
        fRemoteInfo = remoteInfo;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String transform(final String url) {
        try {
            return new URI(url).getPath();
        } catch (URISyntaxException e) {
            return url;
        }
    }

    @Override
    public boolean canTransform(final String url) {
        try {
            URI resource = asUri(url);
            final String resourceHost = resource.getHost();
            if (resourceHost == null) {
                return false;
            }
            final URI context = asUri(fRemoteInfo.getRemoteURL());
            final String contextHost = context.getHost();
            if (contextHost == null) {
                return false;
            }
            return resourceHost.equals(contextHost) && resource.getPort() == context.getPort();
        } catch (URISyntaxException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return getID();
    }
}
