/*
 * Rewrites a URL that lies inside the current repository into the caret-slash form relative to
 * that repository's root. Spaces are encoded as %20 both for the startsWith test and for the
 * rewrite.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers;

import static com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers.SVNExternalRepositoryUtil.deSpace;

import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;

public class CommonRepositoryRootSpecifier implements RepositorySpecificationStrategy {
    public static final String ID = "svnprop.ui.external.location.scheme.repository";
    public static final String TOKEN = "^/";
    private final RemoteInfo fRemoteInfo;

    public CommonRepositoryRootSpecifier(final RemoteInfo remoteInfo) {
        fRemoteInfo = remoteInfo;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String transform(final String url) {
        final String despacedUrl = deSpace(url);
        return TOKEN + despacedUrl.substring(Math.min(TOKEN.length() - 1 + deSpace(fRemoteInfo.getRootURL()).length(), despacedUrl.length()));
    }

    @Override
    public boolean canTransform(final String url) {
        return deSpace(url).startsWith(deSpace(fRemoteInfo.getRootURL()));
    }
}
