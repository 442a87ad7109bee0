/*
 * Drives the cmlink configuration-management classes from a command line as MATLAB would, one
 * command at a time. main either runs the command given as arguments or reads commands line by
 * line from standard input, splitting each line with words and passing it to runAndReport, which
 * turns exceptions into a printed error and a status of 1. run dispatches on the first word.
 * Sandbox work goes either through the pooled status cache (pool) or through the JNI facades
 * (jni), and both end by printing the sorted file states. The only instance state is a lazily made
 * interactor and an optional GitHub API server, and close stops that server before exit.
 */
package com.mathworks.cmlink.example;

import com.github.standin.GitHubApiServer;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ConflictedRevisions;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CMLabel;
import com.mathworks.cmlink.api.customization.CMWidget;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreatorFactory;
import com.mathworks.cmlink.creation.implementations.github.GitHubRepositoryLocationCreatorFactory;
import com.mathworks.cmlink.creation.registration.HiddenRepositoryCreatorFactories;
import com.mathworks.cmlink.creation.registration.OsgiRepositoryLocationCreationFactoryProvider;
import com.mathworks.cmlink.creation.ui.data.InputDataModel;
import com.mathworks.cmlink.creation.ui.data.InputDataModelUtil;
import com.mathworks.cmlink.creation.ui.data.LocationCreatorInputDataModel;
import com.mathworks.cmlink.implementations.svnkitintegration.BuiltInSVNAdapter;
import com.mathworks.cmlink.implementations.svnkitintegration.jni.SVNKitRepositoryCreatorJNIFacade;
import com.mathworks.cmlink.implementations.svnkitintegration.logging.SVNKitDebugLogPreference;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.jni.CMAdapterFactoryJNIFacade;
import com.mathworks.cmlink.management.jni.CMAdapterJNIFacade;
import com.mathworks.cmlink.management.jni.CMRevisionJNIFacade;
import com.mathworks.cmlink.management.jni.interactor.NativeApplicationInteractor;
import com.mathworks.cmlink.management.jni.widget.CMLabelDefinition;
import com.mathworks.cmlink.management.jni.widget.CMWidgetDefinition;
import com.mathworks.cmlink.management.pool.adapter.PrefBackedAdapterFactoryProvider;
import com.mathworks.cmlink.management.pool.shared.SingletonPooledCmStatusCacheProvider;
import com.mathworks.cmlink.management.preferences.HiddenAdapterFactories;
import com.mathworks.cmlink.management.registration.SingletonCMAdapterFactoryList;
import com.mathworks.cmlink.util.CMAdapterFactoryDecorator;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.behaviour.BasicCMActionManager;
import com.mathworks.cmlink.util.behaviour.CMFileMover;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSetEntry;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSetRevision;
import com.mathworks.cmlink.util.differencing.matlab.MatlabFileRevisionDifferencer;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.events.CMAdapterDecorator;
import com.mathworks.cmlink.util.interactor.CMMonitor;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.internalapi.InternalCoreFileAction;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.cmlink.util.logging.CmLinkLoggingActivationPreference;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.prefs.CMAdapterPreference;
import com.mathworks.cmlink.util.ui.dialog.revisions.CompareToRevisionDialog;
import com.mathworks.cmlink.util.ui.dialog.revisions.RevertToRevisionDialog;
import com.mathworks.cmlink.util.ui.dialog.revisions.RevisionLogDialog;
import com.mathworks.cmlink.util.ui.path.RepositoryCreationAction;
import com.mathworks.cmlink.util.ui.revision.RevisionViewerDialog;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.file.FileMover;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import javax.swing.Icon;

/**
 * MATLAB's part, and no more: each command is one action the host takes on the cmlink classes.
 * With arguments it runs one command; without, it reads one command a line from standard input.
 * Settings: -Dcmlink.github.url (a GitHub API to use instead of the stand-in),
 * -Dcmlink.github.root (the folder where the GitHub stand-in keeps and serves its repositories).
 */
public class MatlabHost {
    // MATLAB hands its own native interactor to Java; these numbers stand for its pointers.
    private static final long POOL_INTERACTOR = 1;
    /**
     * Passed to the pointer-taking JNI facade methods (getRepositoryWithPtr,
     * getAdapterForThisSandboxDirWithPtr); the pool's interactor is built from the other value.
     */
    private static final long JNI_INTERACTOR = 2;

    /**
     * Appended to the unknown-command and missing-argument errors; the dialog operations listed at
     * its end are reached as 'pool DIR OPERATION', not as top-level commands.
     */
    private static final String USAGE = "commands: creators TOOL | create TOOL CREATOR [Input=value ...] | create-form TOOL CREATOR | factories"
            + " | hide-factory ID | unhide-factory ID | hide-creator CLASS | unhide-creator CLASS | adapter-for DIR"
            + " | use-adapter DIR ID|None | log on|off | log-svnkit on|off | path [addpath|rmpath DIR] | pool DIR OPERATION ... | jni DIR OPERATION ..."
            + " | retrieve ID URL DIR | convert ID DIR | repository ID browse [PATH]|widgets|run-widget NAME | svn-create-repository DIR"
            + " | feature NAME on|off | github-serve [PORT]"
            + "; pool dialogs: revision-log FILE | compare-to FILE | revert-to FILE | revisions"
            + " | diff FILE REV [REV2] | merge-conflict FILE | move-file FROM TO | add-with-parents FILE";

    /**
     * Set when creator or serveGitHub starts a GitHub API server in this process and null
     * otherwise; close stops it only when it is set.
     */
    private GitHubApiServer fGitHub;
    /**
     * Created on first use by interactor() and then shared by all later commands that need an
     * interactor.
     */
    private MonitoringApplicationInteractor fInteractor;

    // Ends the process with a non-zero status when any command failed: the CM threads would keep it alive.
    public static void main(String[] args) {
        MatlabHost host = new MatlabHost();
        int status = 0;
        try {
            // With arguments, the whole argument array is a single command; the shell has already
            // split it, so words is not needed.
            if (args.length > 0) {
                status = host.runAndReport(args);
            } else {
                BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
                // Reads until end of input; blank lines are skipped and each command is echoed
                // with '> ' so output can be matched to its input.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (!line.trim().isEmpty()) {
                        System.out.println("> " + line);
                        // Each status is 0 or 1, so OR makes the final status 1 once any command
                        // fails, e.g. 0|1|0 = 1, even if later commands succeed.
                        status |= host.runAndReport(words(line));
                    }
                }
            }
        } catch (Exception exception) {
            // Only exceptions that escape runAndReport land here, such as an IOException from
            // reading standard input.
            System.out.println("Error: " + exception);
            status = 1;
        } finally {
            // Runs before System.exit so that a GitHub API server started by a command is stopped.
            host.close();
        }
        System.exit(status);
    }

    // The words of a line as a shell splits them: white space between words, quotes keep what they enclose together.
    private static String[] words(String line) {
        List<String> words = new ArrayList<String>();
        // Null means no word has started, which keeps runs of white space from producing empty
        // words; an opening quote starts a word, so '' yields one empty word.
        StringBuilder word = null;
        // Holds the open quote character, or 0 outside quotes; only the same character closes it,
        // so a single quote inside double quotes is kept as text.
        char quote = 0;
        for (char c : line.toCharArray()) {
            // White space inside quotes falls through and is appended to the current word.
            if (quote == 0 && Character.isWhitespace(c)) {
                if (word != null) {
                    words.add(word.toString());
                }
                word = null;
                continue;
            }
            if (word == null) {
                word = new StringBuilder();
            }
            // Quote characters are dropped, and quoted text joins the text around it, e.g. a"b c"
            // yields the single word ab c.
            if (quote == 0 && (c == '"' || c == '\'')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            } else {
                word.append(c);
            }
        }
        // A quote that is never closed still ends the word at the end of the line, keeping the
        // text after it.
        if (word != null) {
            words.add(word.toString());
        }
        return words.toArray(new String[0]);
    }

    /**
     * Runs one command and maps the outcome to a status: 0 on success, 1 after printing an error,
     * so the input loop can continue after a failure.
     */
    private int runAndReport(String[] args) {
        try {
            run(args);
            return 0;
        } catch (ConfigurationManagementException exception) {
            String message = exception.getMessage();
            Throwable cause = exception.getCause();
            // The cause is shown only when it adds text, e.g. message 'Commit failed: locked' with
            // cause message 'locked' prints just the message, while a cause whose message is
            // missing or different is appended in parentheses.
            boolean causeAddsText = cause != null && (message == null || cause.getMessage() == null || !message.contains(cause.getMessage()));
            System.out.println("Error: " + message + (causeAddsText ? " (" + cause + ")" : ""));
        } catch (ArrayIndexOutOfBoundsException exception) {
            // Commands read their arguments from fixed indices of rest, so a command that is too
            // short surfaces here, e.g. 'create git' with no creator name fails at rest[1].
            System.out.println("Error: missing argument for " + args[0] + "; " + USAGE);
        } catch (Exception exception) {
            // IllegalArgumentException messages are printed as they stand; other exceptions print
            // with their class name through toString.
            System.out.println("Error: " + (exception instanceof IllegalArgumentException ? exception.getMessage() : exception.toString()));
        }
        return 1;
    }

    private void run(String[] args) throws Exception {
        // An empty argument list becomes 'help', which matches no case and so reaches the default
        // branch that prints the usage.
        String command = args.length == 0 ? "help" : args[0];
        // rest drops the command word; min keeps the range valid when args is empty, which gives
        // an empty rest.
        String[] rest = Arrays.copyOfRange(args, Math.min(1, args.length), args.length);
        switch (command) {
            case "creators":
                listCreators(rest[0]);
                break;
            case "create":
                create(rest[0], rest[1], Arrays.copyOfRange(rest, 2, rest.length));
                break;
            case "create-form":
                createForm(rest[0], rest[1]);
                break;
            case "factories":
                listFactories();
                break;
            case "hide-factory":
                new HiddenAdapterFactories().hide(rest[0]);
                break;
            case "unhide-factory":
                new HiddenAdapterFactories().unHide(rest[0]);
                break;
            case "hide-creator":
                // Takes a fully qualified class name, the third column that 'creators' prints;
                // asSubclass throws ClassCastException when the class is not a creator factory.
                new HiddenRepositoryCreatorFactories().hideFactory(Class.forName(rest[0]).asSubclass(RepositoryLocationCreatorFactory.class));
                break;
            case "unhide-creator":
                new HiddenRepositoryCreatorFactories().unHideFactory(Class.forName(rest[0]).asSubclass(RepositoryLocationCreatorFactory.class));
                break;
            case "adapter-for":
                // Prints the name and the ID of the factory the provider picks for the folder;
                // that ID is the value use-adapter, retrieve, convert and repository accept.
                InternalCMAdapterFactory chosen = new PrefBackedAdapterFactoryProvider().provide(new File(rest[0]).getAbsoluteFile());
                System.out.println(chosen == null ? "no adapter" : chosen.getName() + "\t" + chosen.getID());
                break;
            case "use-adapter":
                useAdapter(new File(rest[0]).getAbsoluteFile(), rest[1]);
                break;
            case "log":
                // Any value other than exactly 'on' turns the preference off, including 'ON'.
                new CmLinkLoggingActivationPreference().setValue(rest[0].equals("on"));
                break;
            case "log-svnkit":
                new SVNKitDebugLogPreference().setValue(rest[0].equals("on"));
                break;
            case "svn-create-repository":
                System.out.println("Created: " + new SVNKitRepositoryCreatorJNIFacade().createRepository(new File(rest[0]).getAbsoluteFile()));
                break;
            case "repository":
                repository(rest[0], rest[1], Arrays.copyOfRange(rest, 2, rest.length));
                break;
            case "path":
                if (rest.length > 1) {
                    // rest[0] is used as a MATLAB function name, so 'path addpath DIR' evaluates
                    // addpath('/abs/DIR'); with only one argument the path is just printed.
                    Matlab.mtEval(rest[0] + "('" + new File(rest[1]).getAbsolutePath() + "')");
                }
                System.out.println("MATLAB path: " + Matlab.mtEval("matlabpath", 1));
                break;
            case "pool":
                pool(new File(rest[0]).getAbsoluteFile(), rest[1], Arrays.copyOfRange(rest, 2, rest.length));
                break;
            case "jni":
                jni(new File(rest[0]).getAbsoluteFile(), rest[1], Arrays.copyOfRange(rest, 2, rest.length));
                break;
            case "retrieve":
                // retrieveSandboxFromRepository is package-private, so it is reached by
                // reflection; the repository URL and the absolute target folder are its two
                // arguments.
                callPackagePrivate(jniFactory(rest[0], null).getRepositoryWithPtr(JNI_INTERACTOR), "retrieveSandboxFromRepository",
                        rest[1], new File(rest[2]).getAbsoluteFile());
                System.out.println("Retrieved " + rest[1] + " into " + new File(rest[2]).getAbsolutePath());
                break;
            case "convert":
                // The repository here is built with the shared host interactor rather than with
                // the JNI pointer that retrieve uses.
                convert(jniFactory(rest[0], null).getRepository(interactor()), new File(rest[1]).getAbsoluteFile());
                break;
            case "feature":
                // The Git adapter's feature switches (CommitUseLibGit2, RemoteOperationsUseLibGit2, PreferCommandLineGit).
                Object feature = Class.forName("com.mathworks.cmlink.implementations.git.feature." + rest[0]).getConstructor().newInstance();
                // The setter is looked up with a boxed Boolean parameter, so a feature class whose
                // setValue takes a primitive boolean would not be found.
                feature.getClass().getMethod("setValue", Boolean.class).invoke(feature, rest[1].equals("on"));
                break;
            case "github-serve":
                // Without a port argument 0 is passed, the same value creator uses when it starts
                // the server itself.
                serveGitHub(rest.length > 0 ? Integer.parseInt(rest[0]) : 0);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + command + "; " + USAGE);
        }
    }

    // MATLAB offers to make a plain folder a sandbox only when the repository has the feature.
    private static void convert(InternalCMRepository repository, File folder) throws ConfigurationManagementException {
        // When the feature is not offered, this fails with the repository ID in the message and
        // convertFolderToSandbox is never called.
        if (!repository.isFeatureSupported(RepositorySupportedFeature.CONVERT_FOLDER_TO_SANDBOX)) {
            throw new ConfigurationManagementException(repository.getID() + " cannot convert a folder to a sandbox");
        }
        repository.convertFolderToSandbox(folder);
        System.out.println("Converted " + folder + " to a sandbox");
    }

    // The registry as MATLAB sees it, with the blocklist that MATLAB's native side applies.
    private static void listFactories() {
        // Prints tab-separated columns: name, description, ID, and whether a JNI facade wrapped
        // around the factory reports it as blocklisted.
        for (InternalCMAdapterFactory factory : SingletonCMAdapterFactoryList.getInstance().getFactories()) {
            System.out.println(factory.getName() + "\t" + factory.getDescription() + "\t" + factory.getID()
                    + "\tblocklisted=" + new CMAdapterFactoryJNIFacade(factory).isBlocklisted());
        }
    }

    /**
     * Records in the adapter preference which adapter a sandbox uses, or that it uses none when
     * the ID is the no-adapter entry (None in the usage).
     */
    private static void useAdapter(File sandbox, String id) {
        CMAdapterPreference preference = new CMAdapterPreference();
        if (CMAdapterPreference.isNoAdapterEntry(id)) {
            preference.setNoAdapterEntry(sandbox);
            return;
        }
        // An ID that matches no registered factory writes nothing and raises no error.
        for (InternalCMAdapterFactory factory : SingletonCMAdapterFactoryList.getInstance().getFactories()) {
            if (factory.getID().equals(id)) {
                // The class stored is the one getBaseClass returns for the factory, not the
                // factory object itself.
                preference.setAdapterClass(sandbox, CMAdapterFactoryDecorator.getBaseClass(factory));
            }
        }
    }

    // A sandbox through the pooled status cache.
    private void pool(File sandbox, String operation, String[] args) throws Exception {
        // The cache is asked of the shared pool by interactor and sandbox and is disposed in the
        // finally block, so each command takes it and releases it.
        CmStatusCache cache = SingletonPooledCmStatusCacheProvider.getInstance().provideCacheFor(interactor(), sandbox);
        try {
            // Waits for the first status scan so the adapter and the file states exist before any
            // operation runs.
            cache.awaitFirstUpdate();
            InternalCMAdapter adapter = cache.getAdapter();
            // A folder with no adapter fails here, before any file arguments are resolved.
            if (adapter == null) {
                throw new ConfigurationManagementException("No adapter for " + sandbox);
            }
            // For checkin the first argument is the message, so files start at index 1, e.g.
            // 'checkin msg a.m b.m' gives a.m and b.m under the sandbox.
            Collection<File> files = files(sandbox, args, operation.equals("checkin") ? 1 : 0);
            switch (operation) {
                case "status":
                    // status does nothing by itself; leaving the switch prints the refreshed
                    // states.
                    break;
                case "islatest":
                    // islatest depends on repository data, not only local state, so it requests
                    // that refresh and waits for it before reading, and returns without the state
                    // listing.
                    cache.refreshRepositoryData(files);
                    cache.waitForAllUpdatesToFinish();
                    for (File file : files) {
                        System.out.println(relative(sandbox, file) + "\tlatest=" + cache.isLatest(file));
                    }
                    return;
                case "conflict":
                    // Either revision of the conflict may be null, and text prints that as none.
                    ConflictedRevisions conflict = adapter.getRevisionCausingConflict(new File(sandbox, args[0]));
                    System.out.println("theirs=" + text(conflict.getTheirsRevision()) + " base=" + text(conflict.getBaseRevision()));
                    return;
                case "log":
                    for (Revision revision : adapter.listRevisions(new File(sandbox, args[0]))) {
                        // The revision info is copied into a TreeMap so its keys print in sorted
                        // order.
                        System.out.println(revision.getStringRepresentation() + "\t" + new TreeMap<>(revision.getRevisionInfo()));
                        // Change-set revisions also list each changed path with its change type,
                        // indented under the revision line.
                        if (revision instanceof ChangeSetRevision) {
                            for (ChangeSetEntry change : ((ChangeSetRevision) revision).getChangeset().getChanges()) {
                                System.out.println("    " + change.getChangeType() + "\t" + change.getPath());
                            }
                        }
                    }
                    return;
                case "export":
                    // export prints its own line and skips the state listing.
                    export(adapter, sandbox, args);
                    return;
                case "widgets":
                    // MATLAB's Java side asks the adapter for its buttons and labels with the same widget factory.
                    CMAdapterJNIFacade facade = new CMAdapterJNIFacade(adapter);
                    printWidgets(facade.generateWidgets(), facade.generateFileWidgets());
                    return;
                case "run-widget":
                    // The button name may contain spaces, so the remaining arguments are joined
                    // again; unlike widgets, this falls through to print the refreshed states.
                    runWidget(new CMAdapterJNIFacade(adapter).generateWidgets(), String.join(" ", args));
                    break;
                case "watch":
                    // Holds the sandbox open; the cache refreshes itself on changes made outside.
                    cache.addListener(() -> {
                        System.out.println("-- states refreshed");
                        printStates(sandbox, cache);
                    });
                    // Sleeps for the given number of seconds while the listener prints each
                    // refresh; states are printed only by the listener, not after the sleep.
                    Thread.sleep(1000L * Integer.parseInt(args[0]));
                    return;
                case "tags":
                    // Tags belong to the built-in SVN adapter, so that delegate is extracted by
                    // class from the decorated adapter.
                    System.out.println(CMAdapterDecorator.extractDelegate(adapter, BuiltInSVNAdapter.class).getTags(new File(sandbox, args[0])));
                    return;
                case "removetag":
                    // args[0] is the tag and the remaining arguments are the files; the commit
                    // message is built from the tag name.
                    CMAdapterDecorator.extractDelegate(adapter, BuiltInSVNAdapter.class).removeTag(files(sandbox, args, 1), args[0], "Remove tag " + args[0]);
                    return;
                case "getrevision":
                    // The revision is first found by name in the file's log, then the adapter is
                    // asked to get that one file at that revision.
                    adapter.getRevision(Collections.singletonMap(new File(sandbox, args[0]), revision(adapter, new File(sandbox, args[0]), args[1])));
                    break;
                case "revision-log":
                case "compare-to":
                case "revert-to":
                case "revisions":
                case "diff":
                case "merge-conflict":
                case "move-file":
                case "add-with-parents":
                    // These operations open their UI through hostDialog; when it returns false
                    // there is nothing to report afterwards and the state listing is skipped.
                    if (!hostDialog(cache.getAdapter(), operation, sandbox, args)) {
                        return;
                    }
                    break;
                default:
                    // Any other operation goes to operate, which throws for unknown names; the
                    // finally block still disposes the cache.
                    operate(adapter, operation, sandbox, args, files);
            }
            // refresh followed by waitForAllUpdatesToFinish makes the printed states reflect the
            // operation just done rather than the first scan.
            cache.refresh();
            cache.waitForAllUpdatesToFinish();
            printStates(sandbox, cache);
        } finally {
            // Runs on every path out of the try, including returns and exceptions, so the pooled
            // cache is always released.
            cache.dispose();
        }
    }

    /**
     * Keys the known files by their sandbox-relative path in a TreeMap, so the listing comes out
     * sorted.
     */
    private static void printStates(File sandbox, CmStatusCache cache) {
        Map<String, InternalFileState> states = new TreeMap<>();
        for (File file : cache.getKnownFiles()) {
            states.put(relative(sandbox, file), cache.getFileState(file));
        }
        printStates(states);
    }

    // The same operations through the JNI facades that MATLAB's native code calls.
    private void jni(File sandbox, String operation, String[] args) throws Exception {
        // With no ID, the first factory that claims the sandbox is used, and the adapter is opened
        // through the pointer-taking facade method with the JNI pointer value.
        CMAdapterJNIFacade adapter = jniFactory(null, sandbox).getAdapterForThisSandboxDirWithPtr(sandbox.getPath(), JNI_INTERACTOR);
        try {
            // Same file rule as pool: checkin takes its message as the first argument.
            Collection<File> files = files(sandbox, args, operation.equals("checkin") ? 1 : 0);
            switch (operation) {
                case "status":
                    break;
                case "add":
                    adapter.add(files);
                    break;
                case "remove":
                    adapter.remove(files);
                    break;
                case "checkin":
                    adapter.checkin(files, args[0]);
                    break;
                case "checkout":
                    adapter.checkout(files);
                    break;
                case "uncheckout":
                    adapter.uncheckout(files);
                    break;
                case "update":
                    // The search path is printed before and after update so that any change made
                    // to the MATLAB path during the update shows in the output.
                    System.out.println("MATLAB path before: " + Matlab.mtEval("matlabpath", 1));
                    adapter.update(sandbox);
                    System.out.println("MATLAB path after: " + Matlab.mtEval("matlabpath", 1));
                    break;
                case "move":
                    adapter.moveFile(new File(sandbox, args[0]), new File(sandbox, args[1]));
                    break;
                case "resolve":
                    adapter.resolveConflict(new File(sandbox, args[0]));
                    break;
                case "log":
                    for (CMRevisionJNIFacade revision : adapter.listRevisions(new File(sandbox, args[0]))) {
                        // The JNI revision wrapper exposes these getters only to package code, so
                        // they are reached through callPackagePrivate; the info comes back as a
                        // string array.
                        System.out.println(callPackagePrivate(revision, "getStringRepresentation") + "\t"
                                + Arrays.toString((String[]) callPackagePrivate(revision, "getRevisionInfo")));
                    }
                    return;
                case "export":
                    for (CMRevisionJNIFacade revision : adapter.listRevisions(new File(sandbox, args[0]))) {
                        // The revision is matched by the name log prints; the target path is
                        // resolved against the working directory, not the sandbox.
                        if (callPackagePrivate(revision, "getStringRepresentation").equals(args[1])) {
                            adapter.export(new File(sandbox, args[0]), revision, new File(args[2]).getAbsoluteFile());
                            System.out.println("Exported " + args[0] + " at " + args[1] + " to " + new File(args[2]).getAbsolutePath());
                            return;
                        }
                    }
                    // Reached only when no revision in the file's log has that name.
                    throw new IllegalArgumentException("no revision " + args[1] + " in the log of " + args[0]);
                case "widgets":
                    printWidgets(adapter.generateWidgets(), adapter.generateFileWidgets());
                    return;
                case "run-widget":
                    runWidget(adapter.generateWidgets(), String.join(" ", args));
                    return;
                case "run-file-action":
                    // The last argument is the file and all words before it form the action's
                    // description, e.g. 'run-file-action Show History a.m' runs 'Show History' on
                    // a.m.
                    File file = new File(sandbox, args[args.length - 1]);
                    String name = String.join(" ", Arrays.copyOf(args, args.length - 1));
                    // File widgets are cast to InternalCoreFileAction; the first whose description
                    // matches runs, then the host waits for the windows it opened.
                    for (Object action : adapter.generateFileWidgets()) {
                        if (((InternalCoreFileAction) action).getDescription().equals(name)) {
                            ((InternalCoreFileAction) action).execute(file);
                            waitForWindows();
                            return;
                        }
                    }
                    throw new IllegalArgumentException("no file action named " + name);
                default:
                    throw new IllegalArgumentException("unknown operation " + operation);
            }
            // Entries arrive as Object and are cast to map entries keyed by path string, then
            // rekeyed by relative path in a TreeMap for sorted output.
            Map<String, InternalFileState> states = new TreeMap<>();
            for (Object entry : adapter.getStateForAllKnownFilesRecursively(sandbox)) {
                Map.Entry<String, InternalFileState> state = (Map.Entry<String, InternalFileState>) entry;
                states.put(relative(sandbox, new File(state.getKey())), state.getValue());
            }
            printStates(states);
        } finally {
            // Disposed in finally so the facade is released even when an operation throws.
            adapter.dispose();
        }
    }

    // The util dialogs and helpers MATLAB opens on a pooled sandbox's adapter; each waits until its dialog
    // is closed. False when there is no file state to show afterwards.
    private boolean hostDialog(EventBroadcastingCMAdapter adapter, String operation, File sandbox, String[] args) throws Exception {
        // revisions shows the history of the whole sandbox, so it needs no file argument and is
        // handled before args[0] is read.
        if (operation.equals("revisions")) {
            showRevisionViewer(adapter.listRevisions(sandbox), sandbox, adapter);
            return false;
        }
        // Normalizing turns 'sub/../a.m' into 'a.m' under the sandbox, so the dialogs and the
        // state lookups see one path for the file.
        File file = new File(sandbox, args[0]).toPath().normalize().toFile();
        switch (operation) {
            case "revision-log":
                RevisionLogDialog.showFor(interactor(), file, adapter.listRevisions(file), adapter);
                return true;
            case "compare-to":
                CompareToRevisionDialog.performInteractiveComparison(file, interactor(), adapter, new MatlabFileRevisionDifferencer(adapter));
                return false;
            case "revert-to":
                // Prints the dialog's result, and returning true lets pool print the states after
                // the revert.
                System.out.println("Reverted: " + RevertToRevisionDialog.performInteractiveRevert(file, interactor(), adapter));
                return true;
            case "diff":
                // The differencer gets one or two revisions, each found by name in the file's log,
                // e.g. 'diff a.m 3 5' passes revisions 3 and 5 in that order.
                List<Revision> chosen = new ArrayList<>(Collections.singleton(revision(adapter, file, args[1])));
                if (args.length > 2) {
                    chosen.add(revision(adapter, file, args[2]));
                }
                new MatlabFileRevisionDifferencer(adapter).performComparison(chosen, adapter, file);
                return false;
            case "merge-conflict":
                new MatlabFileRevisionDifferencer(adapter).showDifferenceToConflictCause(file, adapter);
                return true;
            case "move-file":
                // The mover is used through the FileMover interface with the sandbox as its root;
                // the target is normalized like the source.
                FileMover mover = new CMFileMover(adapter, sandbox);
                mover.moveFile(file, new File(sandbox, args[1]).toPath().normalize().toFile());
                return true;
            default:
                // add-with-parents is the default case: the action manager adds the file, then the
                // file's state decides which current revision is printed.
                BasicCMActionManager manager = new BasicCMActionManager(adapter);
                manager.add(Collections.singleton(file), sandbox);
                // A file in the ADDED state prints none; for any other state the manager is asked
                // for the current revision.
                boolean added = adapter.getFileState(Collections.singleton(file)).get(file).getLocalStatus() == LocalStatus.ADDED;
                System.out.println(args[0] + "\tcurrent revision " + (added ? "none" : text(manager.getCurrentRevision(file))));
                return true;
        }
    }

    // The sandbox history window is a frame, not a modal dialog: the host waits for it to close.
    private void showRevisionViewer(Collection<Revision> revisions, File sandbox, InternalCMAdapter adapter) throws Exception {
        // The latch lets the calling thread block until windowClosed fires on the Swing thread.
        CountDownLatch closed = new CountDownLatch(1);
        // The frame is built and shown on the event dispatch thread, while the wait happens on the
        // caller's thread so the Swing thread stays free to run it.
        SwingUtilities.invokeAndWait(() -> {
            RevisionViewerDialog viewer = new RevisionViewerDialog(revisions, sandbox, adapter, interactor());
            // windowClosed fires only when the window is disposed; if closing merely hid it, the
            // latch would never count down.
            viewer.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            viewer.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent event) {
                    closed.countDown();
                }
            });
            viewer.setVisible(true);
        });
        closed.await();
    }


    /**
     * Runs the adapter operations that need no dialog; each acts on the given files or on paths
     * resolved against the sandbox, and pool prints the states afterwards.
     */
    private static void operate(InternalCMAdapter adapter, String operation, File sandbox, String[] args, Collection<File> files) throws Exception {
        switch (operation) {
            case "add":
                adapter.add(files);
                break;
            case "remove":
                adapter.remove(files);
                break;
            case "checkin":
                adapter.checkin(files, args[0]);
                break;
            case "checkout":
                adapter.checkout(files);
                break;
            case "uncheckout":
                adapter.uncheckout(files);
                break;
            case "getlatest":
                adapter.getLatest(files);
                break;
            case "update":
                // As in jni, the search path is printed around the update.
                System.out.println("MATLAB path before: " + Matlab.mtEval("matlabpath", 1));
                adapter.update(sandbox);
                System.out.println("MATLAB path after: " + Matlab.mtEval("matlabpath", 1));
                break;
            case "move":
                // Both paths are relative to the sandbox, e.g. 'move a.m sub/a.m'.
                adapter.moveFile(new File(sandbox, args[0]), new File(sandbox, args[1]));
                break;
            case "resolve":
                adapter.resolveConflict(new File(sandbox, args[0]));
                break;
            default:
                throw new IllegalArgumentException("unknown operation " + operation);
        }
    }

    /**
     * Builds single-entry maps because the adapter's export takes maps of files; the revision is
     * found by name and the target path comes from the working directory.
     */
    private static void export(InternalCMAdapter adapter, File sandbox, String[] args) throws Exception {
        File file = new File(sandbox, args[0]);
        Map<File, Revision> revisions = new HashMap<>();
        revisions.put(file, revision(adapter, file, args[1]));
        Map<File, File> targets = new HashMap<>();
        targets.put(file, new File(args[2]).getAbsoluteFile());
        adapter.export(revisions, targets);
        System.out.println("Exported " + args[0] + " at " + args[1] + " to " + new File(args[2]).getAbsolutePath());
    }

    // The file's revision with that name, as its log lists it.
    private static Revision revision(InternalCMAdapter adapter, File file, String name) throws Exception {
        // Scans the whole log on each call; the first revision whose string form equals the name
        // is returned.
        for (Revision revision : adapter.listRevisions(file)) {
            if (revision.getStringRepresentation().equals(name)) {
                return revision;
            }
        }
        throw new IllegalArgumentException("no revision " + name + " in the log of " + file);
    }

    /**
     * Each line holds the path and the local status name, then 'locked' when the file is locked
     * and the revision when it has one, separated by tabs.
     */
    private static void printStates(Map<String, InternalFileState> states) {
        for (Map.Entry<String, InternalFileState> entry : states.entrySet()) {
            InternalFileState state = entry.getValue();
            System.out.println(entry.getKey() + "\t" + state.getLocalStatus().name() + (state.hasLock() ? "\tlocked" : "")
                    + (state.getRevision() == null ? "" : "\trevision " + state.getRevision().getStringRepresentation()));
        }
    }

    /**
     * Wraps the chosen factory in the JNI facade, so later calls go through the same entry points
     * MATLAB's native code uses.
     */
    private static CMAdapterFactoryJNIFacade jniFactory(String id, File sandbox) throws ConfigurationManagementException {
        return new CMAdapterFactoryJNIFacade(factory(id, sandbox));
    }

    // A factory by its ID or, without one, the first registered factory that claims the sandbox.
    private static InternalCMAdapterFactory factory(String id, File sandbox) throws ConfigurationManagementException {
        for (InternalCMAdapterFactory factory : SingletonCMAdapterFactoryList.getInstance().getFactories()) {
            // With an ID, matching is exact and case-sensitive and the sandbox is never consulted;
            // without one, each factory is asked about the sandbox in list order.
            if (id == null ? factory.isDirSandboxForThisAdapter(sandbox) : factory.getID().equals(id)) {
                return factory;
            }
        }
        // Thrown as a ConfigurationManagementException so runAndReport prints just its message,
        // without a class name.
        throw new ConfigurationManagementException("No adapter for " + (id == null ? sandbox : id));
    }

    // A factory's repository as MATLAB's Java side uses it: its path browser, its label and buttons.
    private void repository(String id, String operation, String[] args) throws Exception {
        // The sandbox argument is null because the factory is found by its ID.
        InternalCMRepository repository = factory(id, null).getRepository(interactor());
        List<Object> widgets = new ArrayList<>();
        // The widget factory records each label and button as a definition object, in creation
        // order, and returns the object it stored; line breaks are ignored.
        repository.buildCustomActions(new CustomizationWidgetFactory() {
            public CMLabel createLabelWidget(String text) {
                widgets.add(new CMLabelDefinition(text));
                // Returns the definition just added, which is the last element of the list.
                return (CMLabel) widgets.get(widgets.size() - 1);
            }

            public CMWidget createActionWidget(String name, Icon icon, CoreAction action) {
                widgets.add(new CMWidgetDefinition(name, icon, action));
                return (CMWidget) widgets.get(widgets.size() - 1);
            }

            public void createLineBreak() {
            }
        });
        switch (operation) {
            case "browse":
                // The repository path selector that MATLAB's checkout dialog opens with its Browse button.
                String path = repository.browseForRepositoryPath(args.length > 0 ? args[0] : "", null);
                System.out.println(path == null ? "No path chosen" : "Chosen: " + path);
                break;
            case "widgets":
                // Repositories have no file actions, so an empty array is passed.
                printWidgets(widgets.toArray(), new Object[0]);
                break;
            case "run-widget":
                runWidget(widgets.toArray(), String.join(" ", args));
                break;
            default:
                throw new IllegalArgumentException("unknown operation " + operation);
        }
    }

    /**
     * Anything that is not a label definition is cast to a button definition; buttons print name,
     * enabled flag and action ID.
     */
    private static void printWidgets(Object[] widgets, Object[] fileActions) {
        for (Object widget : widgets) {
            System.out.println(widget instanceof CMLabelDefinition
                    ? "label\t" + ((CMLabelDefinition) widget).getText()
                    : "button\t" + ((CMWidgetDefinition) widget).getName() + "\tenabled=" + ((CMWidgetDefinition) widget).isEnabled()
                    + "\t" + ((CMWidgetDefinition) widget).getActionId());
        }
        for (Object action : fileActions) {
            System.out.println("file action\t" + ((InternalCoreFileAction) action).getDescription());
        }
    }

    // Presses the button as the user does in MATLAB, then waits until the windows it opened are closed.
    private static void runWidget(Object[] widgets, String name) throws Exception {
        // Only buttons are matched, by exact name; labels are skipped.
        for (Object widget : widgets) {
            if (widget instanceof CMWidgetDefinition && ((CMWidgetDefinition) widget).getName().equals(name)) {
                ((CMWidgetDefinition) widget).run();
                waitForWindows();
                return;
            }
        }
        throw new IllegalArgumentException("no button named " + name);
    }

    // A dialog that an action opens stays until the user closes it, as in MATLAB.
    private static void waitForWindows() throws InterruptedException {
        // Sleeps at least once so an action has a second to open its windows, then polls every
        // second while any window is showing; when headless it returns after the first second.
        do {
            Thread.sleep(1000);
        } while (!GraphicsEnvironment.isHeadless() && Arrays.stream(Window.getWindows()).anyMatch(Window::isShowing));
    }

    // MATLAB's native code calls these package-private methods through JNI, which does not check access.
    private static Object callPackagePrivate(Object target, String name, Object... args) throws Exception {
        // Matches by name and argument count only and takes the first declared method that fits;
        // only the object's own class is searched, not its superclasses.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // setAccessible lifts the package-private access check for this reflective call.
                method.setAccessible(true);
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException exception) {
                    // Unwraps the method's own exception, so callers see, e.g., a
                    // ConfigurationManagementException that runAndReport formats; a cause that is
                    // not an Exception stays wrapped.
                    throw exception.getCause() instanceof Exception ? (Exception) exception.getCause() : exception;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Resolves the arguments from index first onward as paths under the sandbox; when there are
     * none the collection is empty.
     */
    private static Collection<File> files(File sandbox, String[] args, int first) {
        List<File> files = new ArrayList<>();
        for (int i = first; i < args.length; i++) {
            files.add(new File(sandbox, args[i]));
        }
        return files;
    }

    /**
     * The sandbox itself relativizes to an empty path, printed as '.'; relativize needs both paths
     * of the same kind, and both callers pass an absolute sandbox.
     */
    private static String relative(File sandbox, File file) {
        String path = sandbox.toPath().relativize(file.toPath()).toString();
        return path.isEmpty() ? "." : path;
    }

    /**
     * A null revision, such as a missing side of a conflict, prints as none.
     */
    private static String text(Revision revision) {
        return revision == null ? "none" : revision.getStringRepresentation();
    }

    /**
     * Built lazily, so commands that never need an interactor never construct the native one;
     * later calls reuse it.
     */
    private MonitoringApplicationInteractor interactor() {
        if (fInteractor == null) {
            fInteractor = new HostInteractor(POOL_INTERACTOR);
        }
        return fInteractor;
    }

    // The interactor MATLAB hands to the pool: its native interactor, and a monitor of the CM thread.
    private static class HostInteractor extends NativeApplicationInteractor implements MonitoringApplicationInteractor {
        /**
         * The pointer value is handed unchanged to the native interactor's constructor.
         */
        HostInteractor(long pointer) {
            super(pointer);
        }

        @Override
        public CMMonitor getCMMonitor() {
            // A new monitor is returned per call; it only prints busy and free events, so CM
            // thread activity shows in the output.
            return new CMMonitor() {
                @Override
                public void sendCMBusyEvent(String message) {
                    System.out.println("[monitor] busy: " + message);
                }

                @Override
                public void sendCMFreeEvent() {
                    System.out.println("[monitor] free");
                }
            };
        }
    }

    private void listCreators(String tool) {
        // Creators are produced without an interactor just to read their names and descriptions;
        // the factory class name printed last is what hide-creator and unhide-creator take.
        for (RepositoryLocationCreatorFactory factory : OsgiRepositoryLocationCreationFactoryProvider.getInstance().listProviders(tool)) {
            RepositoryLocationCreator creator = factory.produce(null);
            System.out.println(creator.getName() + "\t" + creator.getDescription() + "\t" + factory.getClass().getName());
        }
    }

    private void create(String tool, String creatorName, String[] inputs) throws Exception {
        RepositoryLocationCreator creator = creator(tool, creatorName);
        // Inputs are set on the creator before the model is built, so the model reads the answered
        // values.
        answerInputs(creator, inputs);
        LocationCreatorInputDataModel model = new LocationCreatorInputDataModel(creator);
        // Refuses to create while a required input is empty, and names each empty one.
        if (InputDataModelUtil.hasEmptyData(model)) {
            throw new IllegalArgumentException("required input missing: " + emptyInputs(model));
        }
        RepositoryLocation location = creator.create();
        // A null location is reported as nothing created rather than treated as an error.
        if (location == null) {
            System.out.println("Nothing created");
            return;
        }
        System.out.println("Created: " + location.getSourceControlSpecifier());
        if (location.getWebUrl() != null) {
            System.out.println("Web URL: " + location.getWebUrl());
        }
    }

    // The creation button MATLAB wires to a creator; the form (or, with no inputs, the CM thread) fills the path model.
    private void createForm(String tool, String creatorName) throws Exception {
        RepositoryLocationCreator creator = creator(tool, creatorName);
        RepositoryPathModel model = new RepositoryPathModel();
        // The action runs on the Swing thread as a button press would, with a fresh panel as its
        // parent.
        SwingUtilities.invokeAndWait(() -> new RepositoryCreationAction(creator, new MJPanel(), model)
                .actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "create")));
        // Flushing the CM executor lets work the action queued finish, then an empty invokeAndWait
        // drains the Swing events it posted, so the model is read only after both.
        CMExecutorService.flush();
        SwingUtilities.invokeAndWait(() -> { });
        // An empty path in the model is reported as nothing created.
        System.out.println(model.getPath().isEmpty() ? "Nothing created" : "Created: " + model.getPath());
    }

    private RepositoryLocationCreator creator(String tool, String creatorName) throws Exception {
        // The GitHub creator factory is pointed at a server before any creator is produced, so a
        // GitHub creator made below uses it.
        pointGitHubAtStandIn();
        for (RepositoryLocationCreatorFactory factory : OsgiRepositoryLocationCreationFactoryProvider.getInstance().listProviders(tool)) {
            RepositoryLocationCreator creator = factory.produce(interactor());
            // Names match ignoring case; the first match in provider order is used.
            if (creator.getName().equalsIgnoreCase(creatorName)) {
                return creator;
            }
        }
        throw new IllegalArgumentException("no creator named " + creatorName + " for " + tool);
    }

    // The required inputs that the creation form would show empty.
    private static String emptyInputs(InputDataModel model) {
        // Optional inputs are skipped; emptiness is judged by each input's type against the
        // model's current value.
        List<String> names = new ArrayList<String>();
        for (InputData data : model.getKeys()) {
            if (!data.getType().isOptional() && data.getType().isEmpty(model.getInformation(data))) {
                names.add(data.getName());
            }
        }
        return String.join(", ", names);
    }

    // Answers each required input from Name=value arguments; a name matches without its spaces, in any case.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void answerInputs(RepositoryLocationCreator creator, String[] inputs) {
        Map<String, String> values = new HashMap<String, String>();
        for (String input : inputs) {
            // Keys are normalized by key, so 'Repository Name=x' and 'repositoryname=x' set the
            // same input; the value keeps everything after the first '=', including further '='
            // signs.
            int equals = input.indexOf('=');
            values.put(key(input.substring(0, equals)), input.substring(equals + 1));
        }
        // Only required inputs are answered; separators carry no value and are skipped.
        for (InputData<?> data : creator.listRequiredInputs()) {
            if (data.getType() == InputData.Type.SEPARATOR) {
                continue;
            }
            String value = values.get(key(data.getName()));
            // Passwords are echoed as asterisks; inputs with no argument print (none).
            System.out.println("  " + data.getName() + ": " + (value == null ? "(none)" : data.getType() == InputData.Type.PASSWORD ? "****" : value));
            if (value == null) {
                continue;
            }
            switch (data.getType()) {
                case PASSWORD:
                    // Passwords are set as a char array rather than a String.
                    creator.setInformation((InputData) data, value.toCharArray());
                    break;
                case CHOICE:
                    // A choice is set to the offered object whose text matches ignoring case; when
                    // none matches, nothing is set for that input.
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
        // E.g. 'Repository Name' becomes 'repositoryname'.
        return name.replace(" ", "").toLowerCase();
    }

    private void pointGitHubAtStandIn() throws Exception {
        // A URL given as a system property wins; otherwise a server is started on the root folder
        // with port 0 and its URL is used.
        String url = System.getProperty("cmlink.github.url");
        if (url == null) {
            fGitHub = GitHubApiServer.start(gitHubRoot(), 0);
            url = fGitHub.getUrl();
        }
        // URL is a static field on the factory, so it applies to every GitHub creator made after
        // this point in the process.
        GitHubRepositoryLocationCreatorFactory.URL = url;
    }

    private static File gitHubRoot() {
        // Defaults to target/github under the working directory and is created when missing.
        File root = new File(System.getProperty("cmlink.github.root", "target/github"));
        root.mkdirs();
        return root;
    }

    // Keeps the GitHub stand-in up, its repositories served over Git's smart HTTP protocol, until Enter or Ctrl-C.
    private void serveGitHub(int port) throws Exception {
        fGitHub = GitHubApiServer.start(gitHubRoot(), port);
        System.out.println("GitHub API: " + fGitHub.getUrl() + " (-Dcmlink.github.url=" + fGitHub.getUrl() + " to create there)");
        // Each repository folder ending in .git is listed with its Git URL under the name without
        // the suffix, e.g. demo.git gives the URL for demo.
        for (File repository : gitHubRoot().listFiles((folder, name) -> name.endsWith(".git"))) {
            System.out.println("Git over HTTP: " + fGitHub.getGitUrl(repository.getName().replaceAll("\\.git$", "")));
        }
        System.out.println("Basic authentication: any user name and password. Press Enter to stop.");
        // Returns after one byte of input; the server keeps running until close is called as main
        // ends.
        System.in.read();
    }

    private void close() {
        // Stops only the most recently started server, the one fGitHub refers to.
        if (fGitHub != null) {
            fGitHub.stop();
        }
    }
}
