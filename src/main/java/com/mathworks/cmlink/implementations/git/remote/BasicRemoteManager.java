/*
 * Reads and edits the URLs of a named remote in the repository's config through JGit. Each public
 * method looks the remote up by exact name through getRemoteConfig. Edits are applied to the
 * in-memory config by set, and saveConfig then writes that config to disk.
 */
package com.mathworks.cmlink.implementations.git.remote;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.RemoteAddCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.transport.URIish;

public class BasicRemoteManager implements RemoteManager {
    private final Git fGit;

    public BasicRemoteManager(Git git) {
        fGit = git;
    }

    public Collection<String> getRemoteUrl(String remote) throws ConfigurationManagementException {
        Collection<String> urls = new ArrayList<String>();
        // An unknown remote yields an empty list, not an error.
        RemoteConfig config = getRemoteConfig(remote);
        if (config == null) {
            return urls;
        }
        // Fetch URIs come before push URIs. A URI present in both lists appears twice.
        urls.addAll(ListTransformer.transform(config.getURIs(), new SafeTransformer<URIish, String>() {
            public String transform(URIish uri) {
                return uri.toString();
            }
        }));
        urls.addAll(ListTransformer.transform(config.getPushURIs(), new SafeTransformer<URIish, String>() {
            public String transform(URIish uri) {
                return uri.toString();
            }
        }));
        return urls;
    }

    public void addURI(String inUrl, String remote) throws ConfigurationManagementException {
        try {
            // The URL is parsed first, so a malformed string fails before the config is touched.
            URIish url = new URIish(inUrl);
            RemoteConfig config = getRemoteConfig(remote);
            if (config == null) {
                // There is no remote of this name yet, so JGit creates it with the URL as its
                // first URI. An existing remote instead gets the URL appended.
                RemoteAddCommand command = fGit.remoteAdd();
                command.setName(remote);
                command.setUri(url);
                command.call();
            } else {
                config.addURI(url);
                set(config);
            }
        } catch (GitAPIException e) {
            throw new GitException(e);
        } catch (URISyntaxException e) {
            throw new GitException(e);
        }
        // Runs after either branch so the change reaches disk. It is skipped when an exception was
        // thrown above.
        saveConfig();
    }

    private void saveConfig() throws ConfigurationManagementException {
        try {
            fGit.getRepository().getConfig().save();
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    public void clearRemotesUris(String remote) throws ConfigurationManagementException {
        RemoteConfig config = getRemoteConfig(remote);
        if (config == null) {
            return;
        }
        // These loops walk copies, so removing entries does not alter the list being iterated.
        for (URIish url : new ArrayList<URIish>(config.getPushURIs())) {
            config.removePushURI(url);
        }
        for (URIish url : new ArrayList<URIish>(config.getURIs())) {
            config.removeURI(url);
        }
        set(config);
        // Both the fetch and the push URIs of the remote are now cleared on disk, while the remote
        // entry itself remains.
        saveConfig();
    }

    private void set(RemoteConfig config) {
        // Copies the remote's fields into the stored config in memory only; saveConfig is needed
        // to persist them.
        config.update(fGit.getRepository().getConfig());
    }

    private RemoteConfig getRemoteConfig(String remote) throws ConfigurationManagementException {
        try {
            for (RemoteConfig config : fGit.remoteList().call()) {
                // The name match is exact and case-sensitive. remote must not be null, since
                // equals is called on it.
                if (remote.equals(config.getName())) {
                    return config;
                }
            }
            // Null means no remote has this name, and callers treat it as absent.
            return null;
        } catch (GitAPIException e) {
            throw new GitException(e);
        }
    }
}
