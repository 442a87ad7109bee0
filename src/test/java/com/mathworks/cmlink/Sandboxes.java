package com.mathworks.cmlink;

import com.github.standin.GitHubApiServer;
import com.mathworks.cmlink.creation.implementations.github.GitHubRepositoryLocationCreatorFactory;
import com.mathworks.cmlink.management.registration.SingletonCMAdapterFactoryList;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// A sandbox as its user makes and reads it outside the project's code: files as UTF-8 text, and the git command line;
// and what the host hands the project: the registered factories and the GitHub server.
public final class Sandboxes {
    // The adapter factory the registry lists under the ID, as the host finds it; null when none is listed.
    public static InternalCMAdapterFactory registered(String id) {
        for (InternalCMAdapterFactory factory : SingletonCMAdapterFactoryList.getInstance().getFactories()) {
            if (factory.getID().equals(id)) {
                return factory;
            }
        }
        return null;
    }

    // The GitHub stand-in on this machine, keeping its repositories in the folder, with the GitHub creators pointed at
    // it; closing stops it and points them back.
    public static AutoCloseable gitHub(File root) throws Exception {
        // The creator URL is a static field, so every GitHub creator in this JVM talks to this
        // server until the closer sets it back to null.
        GitHubApiServer server = GitHubApiServer.start(root, 0);
        GitHubRepositoryLocationCreatorFactory.URL = server.getUrl();
        return () -> {
            server.stop();
            GitHubRepositoryLocationCreatorFactory.URL = null;
        };
    }

    public static File write(File folder, String name, String text) throws Exception {
        File file = new File(folder, name);
        // Creates any missing folders, so a name may hold subfolders such as "Folder/In Folder.m";
        // an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // Git in the directory, committing as Alice; what it prints, without trailing white space (errors dropped).
    public static String git(File directory, String... arguments) throws Exception {
        // "-C" runs git as if started in the directory; the "-c" identity lets commits succeed
        // where no user is configured.
        List<String> command = new ArrayList<String>(Arrays.asList("git", "-C", directory.getPath(),
                "-c", "user.name=Alice", "-c", "user.email=alice@example.com"));
        command.addAll(Arrays.asList(arguments));
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // All output is read before waitFor, since a process whose output pipe fills up would
        // otherwise never exit.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        // Drops git's final newline, so one-line answers such as rev-parse compare directly with
        // strings.
        return output.stripTrailing();
    }
}
