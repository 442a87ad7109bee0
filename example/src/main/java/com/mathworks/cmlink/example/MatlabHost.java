package com.mathworks.cmlink.example;

import com.github.standin.GitHubApiServer;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreatorFactory;
import com.mathworks.cmlink.creation.implementations.github.GitHubRepositoryLocationCreatorFactory;
import com.mathworks.cmlink.creation.registration.OsgiRepositoryLocationCreationFactoryProvider;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * MATLAB's part, and no more: each command is one action the host takes on the cmlink classes.
 * Settings: -Dcmlink.github.url (a GitHub API to use instead of the stand-in),
 * -Dcmlink.github.root (the folder where the GitHub stand-in keeps its repositories).
 */
public class MatlabHost {
    private GitHubApiServer fGitHub;

    public static void main(String[] args) throws Exception {
        MatlabHost host = new MatlabHost();
        try {
            host.run(args);
        } catch (ConfigurationManagementException exception) {
            System.out.println("Error: " + exception.getMessage());
            System.exit(1);
        } finally {
            host.close();
        }
    }

    private void run(String[] args) throws Exception {
        String command = args.length == 0 ? "help" : args[0];
        String[] rest = Arrays.copyOfRange(args, Math.min(1, args.length), args.length);
        switch (command) {
            case "creators":
                listCreators(rest[0]);
                break;
            case "create":
                create(rest[0], rest[1], Arrays.copyOfRange(rest, 2, rest.length));
                break;
            default:
                System.out.println("commands: creators TOOL | create TOOL CREATOR [Input=value ...]");
        }
    }

    private void listCreators(String tool) {
        for (RepositoryLocationCreatorFactory factory : OsgiRepositoryLocationCreationFactoryProvider.getInstance().listProviders(tool)) {
            RepositoryLocationCreator creator = factory.produce(null);
            System.out.println(creator.getName() + "\t" + creator.getDescription() + "\t" + factory.getClass().getName());
        }
    }

    private void create(String tool, String creatorName, String[] inputs) throws Exception {
        pointGitHubAtStandIn();
        for (RepositoryLocationCreatorFactory factory : OsgiRepositoryLocationCreationFactoryProvider.getInstance().listProviders(tool)) {
            RepositoryLocationCreator creator = factory.produce(null);
            if (creator.getName().equalsIgnoreCase(creatorName)) {
                answerInputs(creator, inputs);
                RepositoryLocation location = creator.create();
                System.out.println("Created: " + location.getSourceControlSpecifier());
                System.out.println("Web URL: " + location.getWebUrl());
                return;
            }
        }
        System.out.println("No creator named " + creatorName + " for " + tool);
    }

    // Answers each required input from Name=value arguments; a name matches without its spaces, in any case.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void answerInputs(RepositoryLocationCreator creator, String[] inputs) {
        Map<String, String> values = new HashMap<String, String>();
        for (String input : inputs) {
            int equals = input.indexOf('=');
            values.put(key(input.substring(0, equals)), input.substring(equals + 1));
        }
        for (InputData<?> data : creator.listRequiredInputs()) {
            if (data.getType() == InputData.Type.SEPARATOR) {
                continue;
            }
            String value = values.get(key(data.getName()));
            System.out.println("  " + data.getName() + ": " + (value == null ? "(none)" : data.getType() == InputData.Type.PASSWORD ? "****" : value));
            if (value == null) {
                continue;
            }
            switch (data.getType()) {
                case PASSWORD:
                    creator.setInformation((InputData) data, value.toCharArray());
                    break;
                case CHOICE:
                    for (Object choice : (Collection<?>) data.getValue()) {
                        if (choice.toString().equalsIgnoreCase(value)) {
                            creator.setInformation((InputData) data, choice);
                        }
                    }
                    break;
                default:
                    creator.setInformation((InputData) data, value);
            }
        }
    }

    private static String key(String name) {
        return name.replace(" ", "").toLowerCase();
    }

    private void pointGitHubAtStandIn() throws Exception {
        String url = System.getProperty("cmlink.github.url");
        if (url == null) {
            File root = new File(System.getProperty("cmlink.github.root", "target/github"));
            root.mkdirs();
            fGitHub = GitHubApiServer.start(root, 0);
            url = fGitHub.getUrl();
        }
        GitHubRepositoryLocationCreatorFactory.URL = url;
    }

    private void close() {
        if (fGitHub != null) {
            fGitHub.stop();
        }
    }
}
