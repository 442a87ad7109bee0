package com.mathworks.cmlink.util.system.commandexecution;

import com.mathworks.cmlink.util.system.SystemCommandException;

import java.io.File;
import java.util.List;

public interface SystemCommandExecutor {

    /**
     * Runs the given command and returns the result
     *
     * @param args An array describing the command to run (the first element should contain the name of the executable)
     * @param runDir A dir to run the method in. This may be null.
     * @return The result of executing the given command.
     * @throws SystemCommandException Error accessing OS, for example File Not Found.
     */
    public String execute(List<String> args, File runDir) throws SystemCommandException;

    /**
     * Convenience form taking the argument list from a CommandBuilder.
     */
    public String execute(CommandBuilder command, File runDir) throws SystemCommandException;

    /**
     * Runs the given command and returns the result
     *
     * @param args An array describing the command to run (the first element should contain the name of the executable)
     * @return The result of executing the given command.
     * @throws SystemCommandException Error accessing OS, for example File Not Found.
     */
    public String execute(List<String> args) throws SystemCommandException;

    /**
     * Convenience form of execute(List) taking a CommandBuilder.
     */
    public String execute(CommandBuilder command) throws SystemCommandException;

}
