/*
 * Turns a URL into a path relative to the current remote URL, offered only when both share scheme,
 * host and port. transform parses both through asUri, compares their path parts as files and
 * normalises the separators, while canTransform checks the URI parts alone.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers;

import static com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers.SVNExternalRepositoryUtil.asUri;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;
import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

public class RelativeRepositorySpecifier implements RepositorySpecificationStrategy {
    public static final String ID = "svnprop.ui.external.location.scheme.relative";
    private final RemoteInfo fRemoteInfo;

    public RelativeRepositorySpecifier(final RemoteInfo remoteInfo) {
        fRemoteInfo = remoteInfo;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String transform(final String url) throws ConfigurationManagementException {
        try {
            URI remoteUri = asUri(fRemoteInfo.getRemoteURL());
            URI urlUri = asUri(url);
            String relativePath = relativize(remoteUri, urlUri);
            // Path parts go through java.io.File, which uses backslashes on Windows, so they are
            // turned into forward slashes to give a URL-style result.
            return relativePath.replace('\\', '/');
        } catch (Exception e) {
            throw new ConfigurationManagementException(e);
        }
    }

    private static String relativize(final URI remoteUri, final URI uri) throws Exception {
        File remoteFile = new File(remoteUri.getPath());
        File urlFile = new File(uri.getPath());
        return FileUtil.relativize(remoteFile, urlFile);
    }

    @Override
    public boolean canTransform(final String url) {
        try {
            URI remoteUri = asUri(fRemoteInfo.getRemoteURL());
            URI urlUri = asUri(url);
            return remoteUri.getScheme().equals(urlUri.getScheme())
                    && Objects.equals(remoteUri.getHost(), urlUri.getHost())
                    && remoteUri.getPort() == urlUri.getPort();
        } catch (URISyntaxException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return getID();
    }
}
