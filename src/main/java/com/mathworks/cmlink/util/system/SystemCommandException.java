/*
 * Checked exception for failed external commands, whose message can include a shortened display of
 * the command's arguments.
 */
package com.mathworks.cmlink.util.system;

import com.mathworks.cmlink.util.resources.CMUtilResources;

import java.util.List;

public class SystemCommandException extends Exception {
    /**
     * Number of leading arguments shown in full before the display collapses the rest.
     */
    private static final int TRUNCATION_LEVEL = 12;

    public SystemCommandException(String message) {
        super(message);
    }

    public SystemCommandException(String message, Exception cause) {
        super(message, cause);
    }

    public SystemCommandException(List<String> args, Exception e) {
        // Formats the resource template with the argument display and the cause's message.
        super(CMUtilResources.getString("system.command.execution.failure", display(args), e.getMessage()), e);
    }

    /**
     * Example: with 20 arguments, the display shows the first 12, each followed by a space, then a
     * hidden-count message for 7 (20 - 12 - 1), then the last argument; with 12 or fewer, all of
     * them are shown.
     */
    private static String display(List<String> args) {
        int count = 0;
        StringBuilder display = new StringBuilder();
        for(String arg : args) {
            if (++count  <= TRUNCATION_LEVEL) {
                display.append(arg).append(" ");
            } else {
                int size = args.size();
                int hiddenCount = size - TRUNCATION_LEVEL - 1;
                if (hiddenCount < 2) {
                    display.append(arg);
                } else {
                    if (count < size) {
                        display.append(CMUtilResources.getString("system.command.display.hiddenSubCommands",
                                hiddenCount));
                    }
                }
                display.append(args.get(size - 1));
                break;
            }
        }
        return display.toString();
    }
}
