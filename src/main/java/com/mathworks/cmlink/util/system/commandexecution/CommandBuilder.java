/*
 * Collects command-line arguments in order, turning files into absolute paths, for a
 * SystemCommandExecutor to run.
 */
package com.mathworks.cmlink.util.system.commandexecution;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a command from Strings and Files.
 */
public class CommandBuilder {
    private List<String> fCommands = new ArrayList<String>();

    public CommandBuilder() {}

    public CommandBuilder(String... leadingCommands) {
        for(String command : leadingCommands) {
            add(command);
        }
    }

    /**
     * Returns this builder so that calls can be chained, as in new CommandBuilder("ls").add(dir).
     */
    public CommandBuilder add(String command) {
        fCommands.add(command);
        return this;
    }

    public CommandBuilder add(File command) {
        // A relative file is resolved against the current working directory.
        fCommands.add(command.getAbsolutePath());
        return this;
    }

    public List<String> build() {
        // Each call returns a fresh copy, so later add calls leave lists that were already built
        // unchanged.
        List<String> list = new ArrayList<String>();
        for(String command : fCommands) {
            list.add(command);
        }
        return list;
    }

    public String toString() {
        StringBuilder b = new StringBuilder();
        for(String s : fCommands) {
            b.append(s);
            b.append(" ");
        }
        return b.toString();
    }
}
