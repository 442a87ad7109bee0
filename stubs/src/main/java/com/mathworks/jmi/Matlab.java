// Stand-in for MATLAB's com.mathworks.jmi library (the MATLAB engine seen from Java), not MATLAB:
// a MATLAB thread that runs queued work, and an evaluator for the few commands the project
// sends (matlabpath, path, addpath, rmpath, cd, pwd) over a search path and current folder kept
// in memory. The start seeds the path with mtEval("addpath('...')"). Quit listeners run when
// the program ends.
package com.mathworks.jmi;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.mathworks.util.FileSystemUtils;

public final class Matlab {
    private static final Object sLock = new Object();
    /**
     * The search path starts empty, whereas MATLAB's path starts filled with its own toolbox
     * folders.
     */
    private static final List<String> sPath = new ArrayList<String>();
    private static String sCurrentFolder = new File(System.getProperty("user.dir")).getAbsolutePath();
    private static final List<Runnable> sQuitListeners = new CopyOnWriteArrayList<Runnable>();
    private static volatile Thread sMatlabThread;
    private static final ExecutorService sMatlabExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MATLAB");
        thread.setDaemon(true);
        sMatlabThread = thread;
        return thread;
    });

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(Matlab::quit, "MATLAB quit"));
        pathChanged();
    }

    private Matlab() {
    }

    public static boolean isMatlabAvailable() {
        return true;
    }

    public static void registerQuitListener(Runnable listener) {
        sQuitListeners.add(listener);
    }

    // Runs the runnable on the MATLAB thread once MATLAB has finished what it is doing.
    public static void whenMatlabReady(Runnable runnable) {
        // Work is queued at once on the single daemon thread and runs as soon as earlier queued
        // work ends; there is no busy MATLAB session to wait for.
        sMatlabExecutor.execute(runnable);
    }

    static boolean isMatlabThread() {
        return Thread.currentThread() == sMatlabThread;
    }

    public static String matlabRoot() {
        // Reads the matlabroot system property, falling back to the working folder, rather than
        // giving the folder where MATLAB is installed.
        return new File(System.getProperty("matlabroot", System.getProperty("user.dir"))).getAbsolutePath();
    }

    public static Object mtEval(String command) throws Exception {
        return mtEval(command, 0);
    }

    // Evaluates one command in function syntax (name('a','b')) or command syntax (name a b).
    // Returns the command's result (the path string, the current folder) or null.
    public static Object mtEval(String command, int nargout) throws Exception {
        String statement = command.trim();
        boolean quiet = statement.endsWith(";");
        if (quiet) {
            statement = statement.substring(0, statement.length() - 1).trim();
        }
        int nameEnd = 0;
        while (nameEnd < statement.length() && Character.isJavaIdentifierPart(statement.charAt(nameEnd))) {
            nameEnd++;
        }
        String name = statement.substring(0, nameEnd);
        List<String> args = MatlabArguments.parse(statement.substring(nameEnd));
        Object result;
        synchronized (sLock) {
            result = evaluate(name, args);
        }
        if (result != null && nargout == 0 && !quiet) {
            System.out.println(result);
        }
        return result;
    }

    private static Object evaluate(String name, List<String> args) throws Exception {
        switch (name) {
            case "matlabpath":
            case "path":
                if (!args.isEmpty()) {
                    sPath.clear();
                    sPath.addAll(split(String.join(File.pathSeparator, args)));
                    pathChanged();
                }
                return String.join(File.pathSeparator, sPath);
            case "addpath":
                addPath(args);
                return null;
            case "rmpath":
                for (String arg : args) {
                    for (String entry : split(arg)) {
                        if (!sPath.remove(entry)) {
                            System.err.println("Warning: \"" + entry + "\" not found in path.");
                        }
                    }
                }
                pathChanged();
                return null;
            case "cd":
                if (!args.isEmpty()) {
                    File folder = resolve(args.get(0));
                    if (!folder.isDirectory()) {
                        throw new Exception("Cannot CD to " + args.get(0) + " (Name is nonexistent or not a folder).");
                    }
                    sCurrentFolder = folder.getAbsolutePath();
                    pathChanged();
                }
                return sCurrentFolder;
            case "pwd":
                return sCurrentFolder;
            default:
                // Any other command fails here, where MATLAB would run it.
                throw new Exception("Undefined function '" + name
                        + "' (the MATLAB stand-in evaluates only matlabpath, path, addpath, rmpath, cd and pwd).");
        }
    }

    private static void addPath(List<String> args) {
        boolean atEnd = args.contains("-end") || args.contains("-END");
        List<String> entries = new ArrayList<String>();
        for (String arg : args) {
            if (!arg.startsWith("-")) {
                for (String entry : split(arg)) {
                    entries.add(resolve(entry).getAbsolutePath());
                }
            }
        }
        sPath.removeAll(entries);
        sPath.addAll(atEnd ? sPath.size() : 0, new LinkedHashSet<String>(entries));
        pathChanged();
    }

    private static File resolve(String entry) {
        File file = new File(entry);
        return file.isAbsolute() ? file : new File(sCurrentFolder, entry);
    }

    private static List<String> split(String pathString) {
        List<String> entries = new ArrayList<String>();
        for (String entry : pathString.split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                entries.add(entry);
            }
        }
        return entries;
    }

    // MATLAB watches its current folder and the folders on its path for changes.
    private static void pathChanged() {
        List<Path> folders = new ArrayList<Path>();
        folders.add(Paths.get(sCurrentFolder));
        for (String entry : sPath) {
            folders.add(Paths.get(entry));
        }
        FileSystemUtils.getFileSystemNotifier().setPolledFolders(folders);
    }

    private static void quit() {
        for (Runnable listener : sQuitListeners) {
            try {
                listener.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        sMatlabExecutor.shutdown();
    }

    // Splits the text after a command name into its arguments.
    private static final class MatlabArguments {
        static List<String> parse(String text) throws Exception {
            String rest = text.trim();
            if (rest.isEmpty()) {
                return new ArrayList<String>();
            }
            if (!rest.startsWith("(")) {
                // Command syntax splits on whitespace only, so a quoted argument containing spaces
                // is cut apart, unlike in MATLAB.
                return new ArrayList<String>(Arrays.asList(rest.split("\\s+")));
            }
            if (!rest.endsWith(")")) {
                throw new Exception("Invalid expression: unbalanced parentheses in " + text.trim());
            }
            List<String> args = new ArrayList<String>();
            String inner = rest.substring(1, rest.length() - 1).trim();
            int i = 0;
            while (i < inner.length()) {
                char quote = inner.charAt(i);
                if (quote != '\'' && quote != '"') {
                    // Only quoted text is taken inside parentheses, whereas MATLAB also takes
                    // variables, numbers and expressions as arguments.
                    throw new Exception("The MATLAB stand-in takes only text arguments: " + inner);
                }
                StringBuilder arg = new StringBuilder();
                i++;
                while (true) {
                    if (i >= inner.length()) {
                        throw new Exception("Unterminated string in " + inner);
                    }
                    char c = inner.charAt(i++);
                    if (c == quote) {
                        if (i < inner.length() && inner.charAt(i) == quote) {
                            arg.append(quote);
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        arg.append(c);
                    }
                }
                args.add(arg.toString());
                while (i < inner.length() && (inner.charAt(i) == ',' || Character.isWhitespace(inner.charAt(i)))) {
                    i++;
                }
            }
            return args;
        }
    }
}
