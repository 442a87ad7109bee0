/*
 * Fakes a source-control back end for every adapter API version: create wraps a new handler in a
 * dynamic proxy for any interface, and every proxy call goes through invoke. invoke logs the call,
 * applies the "broken" and "slow" rules to each File argument and to each File inside a collection
 * argument, then picks a behaviour by method name alone. File status lives in static collections
 * shared by every proxy and every API version, so tests rely on reset between runs. The revision
 * counter belongs to each handler, so each proxy counts only its own checkins. The nested
 * factories recognise a sandbox by its marker file and hand out these proxies.
 */
package com.mathworks.cmlink.thirdparty;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.IntegerRevision;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.jmi.Matlab;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * A small third-party adapter, as an outside vendor would write one against each public API version
 * (r11b, r14a, r16b). A folder holding the file ".thirdparty" is its sandbox. Files are "stored" by add and
 * committed by checkin; a file changed on the server ({@link #changeOnServer}) is not latest until getLatest;
 * a file named "broken" makes every operation on it throw, and one named "slow" waits for {@link #GATE}.
 * Each call is logged as name(ParameterTypes), and update also logs the MATLAB path it ran under.
 */
public class ThirdPartyAdapter implements InvocationHandler {
    /**
     * Calls from any thread append here; the copy-on-write list lets a test iterate it, for
     * example with containsAll, while another thread is still adding entries.
     */
    public static final List<String> CALLS = new CopyOnWriteArrayList<String>();
    public static final String MARKER = ".thirdparty";
    /**
     * The default count of zero makes await return at once, so a "slow" file blocks only after a
     * test installs a latch with a positive count. A call reads the field when it reaches the
     * file, so replacing GATE does not release calls already waiting on the old latch.
     */
    public static volatile CountDownLatch GATE = new CountDownLatch(0);

    /**
     * A key means the file is under control. A null value means added but never checked in;
     * otherwise the value is the file's lastModified at its last checkin, which status compares
     * against.
     */
    private static final Map<File, Long> sStored = Collections.synchronizedMap(new HashMap<File, Long>());
    /**
     * isLatest reports false for these files until getLatest removes them; matching uses
     * File.equals, so the same path spelling is needed.
     */
    private static final Collection<File> sChangedOnServer = Collections.synchronizedSet(new java.util.HashSet<File>());
    /**
     * Starts at 0 for each new proxy and rises once per checkin call; every file reports this same
     * number as its revision.
     */
    private int fRevision;

    public static void changeOnServer(File file) {
        sChangedOnServer.add(file);
    }

    // Forgets every stored file and logged call, so that no test sees another's.
    public static void reset() {
        // GATE and the revision counters of existing proxies keep their values.
        sStored.clear();
        sChangedOnServer.clear();
        CALLS.clear();
    }

    public static <T> T create(Class<T> api) {
        // A fresh handler per proxy gives each proxy its own revision counter while the file state
        // stays shared; api must be an interface, as Proxy requires.
        return api.cast(Proxy.newProxyInstance(ThirdPartyAdapter.class.getClassLoader(), new Class<?>[]{api}, new ThirdPartyAdapter()));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        List<String> types = new ArrayList<String>();
        for (Class<?> type : method.getParameterTypes()) {
            types.add(type.getSimpleName());
        }
        // Logging comes before the file checks, so a call that throws or blocks is still recorded.
        // A single-file overload logs as checkin(File,String), distinct from
        // checkin(Collection,String).
        CALLS.add(method.getName() + "(" + String.join(",", types) + ")");
        // args is null for a method without parameters. Collections are searched one level deep
        // only. A "broken" file throws before the switch, so nothing changes, even if an earlier
        // "slow" file has already waited.
        for (Object arg : args == null ? new Object[0] : args) {
            for (Object file : arg instanceof Collection ? (Collection<?>) arg : Collections.singleton(arg)) {
                if (file instanceof File && ((File) file).getName().equals("broken")) {
                    throw new IllegalStateException("third-party failure on " + file);
                }
                if (file instanceof File && ((File) file).getName().equals("slow")) {
                    // An interrupt propagates out of invoke; because interface methods do not
                    // declare InterruptedException, the proxy rethrows it wrapped in
                    // UndeclaredThrowableException.
                    GATE.await();
                }
            }
        }
        // Overloads share a name and so share a branch; files() turns a single File or a
        // collection in args[0] into one collection.
        switch (method.getName()) {
            case "add":
                for (File file : files(args[0])) {
                    // Re-adding a checked-in file resets its value to null, so it reads as ADDED
                    // again.
                    sStored.put(file, null);
                }
                return null;
            case "remove":
                for (File file : files(args[0])) {
                    sStored.remove(file);
                }
                return null;
            case "checkin":
                // One revision per call, however many files; after two checkins fRevision is 2 and
                // listRevisions returns revisions 1 and 2.
                fRevision++;
                for (File file : files(args[0])) {
                    sStored.put(file, file.lastModified());
                }
                return null;
            case "getLatest":
                // Only clears the server-side mark; stored state and the revision counter stay as
                // they are.
                sChangedOnServer.removeAll(files(args[0]));
                return null;
            case "update":
                // Evaluates matlabpath with one output through Matlab.mtEval and logs the result,
                // so a test can see which path was active during update.
                CALLS.add("path during update: " + Matlab.mtEval("matlabpath", 1));
                return null;
            case "getFileState":
            case "getCheckedOutStatus":
                // Both use states(): getFileState wraps each status in a State carrying the
                // current revision, while getCheckedOutStatus returns the bare LocalStatus.
                return states(files(args[0]), method.getName().equals("getFileState"));
            case "getStateForAllKnownFilesRecursively":
                List<File> known = new ArrayList<File>();
                // Copying through the synchronized map's key set takes the map's lock, which a
                // plain for-each over the key set would not. Appending the separator keeps a
                // sibling such as /sandbox2 from matching /sandbox; files at any depth match, and
                // the folder itself does not.
                for (File file : new ArrayList<File>(sStored.keySet())) {
                    if (file.getPath().startsWith(((File) args[0]).getPath() + File.separator)) {
                        known.add(file);
                    }
                }
                return states(known, true);
            case "isLatest":
                Map<File, Boolean> latest = new HashMap<File, Boolean>();
                for (File file : files(args[0])) {
                    // Also true for a file that was never added.
                    latest.put(file, !sChangedOnServer.contains(file));
                }
                return latest;
            case "getRevisionFromLastUpdate":
                Map<File, Revision> revisions = new HashMap<File, Revision>();
                for (File file : files(args[0])) {
                    // Every requested file gets the same current revision, which is 0 before any
                    // checkin.
                    revisions.put(file, new IntegerRevision(fRevision));
                }
                return revisions;
            case "listRevisions":
                List<Revision> list = new ArrayList<Revision>();
                // Empty when this proxy has had no checkin.
                for (int i = 1; i <= fRevision; i++) {
                    list.add(new IntegerRevision(i));
                }
                return list;
            case "getSystemName":
            case "getShortSystemName":
                return "Third Party";
            case "isReady":
                return true;
            default:
                return defaultFor(method.getReturnType());
        }
    }

    private static Collection<File> files(Object arg) {
        // A null argument comes back as null, and the caller's for-each then throws
        // NullPointerException; collection elements are only cast to File as they are read.
        return arg instanceof File ? Collections.singleton((File) arg) : (Collection<File>) arg;
    }

    /**
     * fileStates selects State values or bare LocalStatus values, so the map holds Object values
     * and relies on erasure to match the interface's return type.
     */
    private Map<File, Object> states(Collection<File> files, boolean fileStates) {
        Map<File, Object> states = new HashMap<File, Object>();
        for (File file : files) {
            LocalStatus status = status(file);
            states.put(file, fileStates ? new State(status, new IntegerRevision(fRevision)) : status);
        }
        return states;
    }

    /**
     * Order matters: a file that is stored but deleted is MISSING even if it was never checked in.
     * Example: a checkin records 1000; rewriting the file moves lastModified to 2000, giving
     * MODIFIED, and setting it back to 1000 gives UNMODIFIED again.
     */
    private static LocalStatus status(File file) {
        if (!sStored.containsKey(file)) {
            return LocalStatus.NOT_UNDER_CM;
        }
        Long committed = sStored.get(file);
        if (!file.exists()) {
            return LocalStatus.MISSING;
        }
        if (committed == null) {
            return LocalStatus.ADDED;
        }
        // Comparing the Long with the primitive long unboxes it, so values are compared, not
        // references; committed is known to be non-null here.
        return committed == file.lastModified() ? LocalStatus.UNMODIFIED : LocalStatus.MODIFIED;
    }

    /**
     * Handles every method without its own branch: boolean methods answer false, and void methods
     * and unmatched types get null.
     */
    private static Object defaultFor(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (Map.class.isAssignableFrom(type)) {
            return new HashMap<Object, Object>();
        } else if (Collection.class.isAssignableFrom(type)) {
            return new ArrayList<Object>();
        } else if (type == String.class) {
            return "";
        }
        return null;
    }

    /**
     * Implements both the base and the r16b FileState interfaces, so one immutable object serves
     * every API version; it never reports a lock or properties.
     */
    public static class State implements FileState, com.mathworks.cmlink.api.version.r16b.FileState {
        private final LocalStatus fStatus;
        private final Revision fRevision;

        State(LocalStatus status, Revision revision) {
            fStatus = status;
            fRevision = revision;
        }

        public Revision getRevision() {
            return fRevision;
        }

        public LocalStatus getLocalStatus() {
            return fStatus;
        }

        public boolean hasLock() {
            return false;
        }

        public Collection<FileProperty> getProperties() {
            return Collections.emptyList();
        }
    }

    private static boolean isSandbox(File directory) {
        // Only the given directory is checked, not its parents.
        return new File(directory, MARKER).exists();
    }

    /**
     * Every call to getAdapterForThisSandboxDir builds a new proxy whose revision starts at 0; the
     * directory and interactor arguments are ignored. The r16b and r14a factories return a null
     * repository, while the r11b one returns a proxy.
     */
    public static class R16bFactory implements com.mathworks.cmlink.api.version.r16b.CMAdapterFactory {
        public boolean isDirSandboxForThisAdapter(File directory) {
            return isSandbox(directory);
        }

        public com.mathworks.cmlink.api.version.r16b.CMAdapter getAdapterForThisSandboxDir(File directory, ApplicationInteractor interactor) {
            return create(com.mathworks.cmlink.api.version.r16b.CMAdapter.class);
        }

        public com.mathworks.cmlink.api.version.r16b.CMRepository getRepository(ApplicationInteractor interactor) {
            return null;
        }

        public String getName() {
            return "Third Party";
        }

        public String getDescription() {
            return "A third-party adapter";
        }
    }

    public static class R14aFactory implements com.mathworks.cmlink.api.version.r14a.CMAdapterFactory {
        public boolean isDirSandboxForThisAdapter(File directory) {
            return isSandbox(directory);
        }

        public com.mathworks.cmlink.api.version.r14a.CMAdapter getAdapterForThisSandboxDir(File directory, ApplicationInteractor interactor) {
            return create(com.mathworks.cmlink.api.version.r14a.CMAdapter.class);
        }

        public com.mathworks.cmlink.api.version.r14a.CMRepository getRepository(ApplicationInteractor interactor) {
            return null;
        }

        public String getName() {
            return "Third Party";
        }

        public String getDescription() {
            return "A third-party adapter";
        }
    }

    public static class R11bFactory implements com.mathworks.cmlink.api.CMAdapterFactory {
        public boolean isDirSandboxForThisAdapter(File directory) {
            return isSandbox(directory);
        }

        public com.mathworks.cmlink.api.CMAdapter getAdapterForThisSandboxDir(File directory) {
            return create(com.mathworks.cmlink.api.CMAdapter.class);
        }

        public com.mathworks.cmlink.api.CMRepository getRepository() {
            return create(com.mathworks.cmlink.api.CMRepository.class);
        }

        /**
         * Fixed version number for the original API.
         */
        public double getAPIVersion() {
            return 1.0;
        }

        public String getName() {
            return "Third Party";
        }
    }
}
