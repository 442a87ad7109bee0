/*
 * Tests the management layer around ThirdPartyAdapter: the factory registry and hiding,
 * per-sandbox adapter preferences, the pooled status cache, the JNI facades, logging of failures,
 * queue cancellation, and running update with the sandbox off the MATLAB path. Each sandbox is a
 * canonical temporary folder holding ThirdPartyAdapter.MARKER plus named files. ThirdPartyAdapter
 * keeps static state such as CALLS and GATE, which the Before method resets. Caches come from the
 * singleton pool keyed by interactor and sandbox, and each must be disposed for the pool to drop
 * its entry.
 */
package com.mathworks.cmlink.management;

import com.mathworks.cmlink.api.ConfigurationManagementAbortException;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.jni.CMAdapterFactoryJNIFacade;
import com.mathworks.cmlink.management.jni.CMAdapterJNIFacade;
import com.mathworks.cmlink.management.jni.interactor.NativeApplicationInteractor;
import com.mathworks.cmlink.management.jni.widget.CMWidgetDefinition;
import com.mathworks.cmlink.management.pool.PooledCmStatusCacheProvider;
import com.mathworks.cmlink.management.pool.adapter.PrefBackedAdapterFactoryProvider;
import com.mathworks.cmlink.management.pool.shared.SingletonPooledCmStatusCacheProvider;
import com.mathworks.cmlink.management.preferences.HiddenAdapterFactories;
import com.mathworks.cmlink.management.queue.CMAdapterQueued;
import com.mathworks.cmlink.management.queue.CMQueue;
import com.mathworks.cmlink.management.registration.SingletonCMAdapterFactoryList;
import com.mathworks.cmlink.thirdparty.ThirdPartyAdapter;
import com.mathworks.cmlink.util.CMAdapterFactoryDecorator;
import com.mathworks.cmlink.util.interactor.CMMonitor;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.cmlink.util.logging.CmLinkLoggerContainer;
import com.mathworks.cmlink.util.logging.CmLinkLoggingActivationPreference;
import com.mathworks.cmlink.util.prefs.CMAdapterPreference;
import com.mathworks.jmi.Matlab;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;

import static com.mathworks.cmlink.Sandboxes.read;
import static com.mathworks.cmlink.Sandboxes.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ManagementTest {
    /**
     * The R16b factory's class name, used as the key for registry lookups and hiding.
     */
    private static final String R16B = ThirdPartyAdapter.R16bFactory.class.getName();

    // The interactor MATLAB hands to the pool, as the start builds it.
    static class HostInteractor extends NativeApplicationInteractor implements MonitoringApplicationInteractor {
        HostInteractor() {
            super(7);
        }

        /**
         * Each call returns a new monitor that ignores busy and free events, so queue activity has
         * no visible effect.
         */
        public CMMonitor getCMMonitor() {
            return new CMMonitor() {
                public void sendCMBusyEvent(String message) {
                }

                public void sendCMFreeEvent() {
                }
            };
        }
    }

    /**
     * Each named file holds its own name as text; for example, "a.m" contains the bytes of a.m.
     * Tests use files named broken and slow to make the adapter fail or wait.
     */
    private static File sandbox(String... files) throws Exception {
        File sandbox = Files.createTempDirectory("sandbox").toFile().getCanonicalFile();
        new File(sandbox, ThirdPartyAdapter.MARKER).createNewFile();
        for (String file : files) {
            Files.write(new File(sandbox, file).toPath(), file.getBytes());
        }
        return sandbox;
    }

    @Before
    public void forgetThirdPartyState() {
        ThirdPartyAdapter.reset();
    }

    @Test
    public void registryFindsEveryApiVersionHidesFactoriesAndChoosesPerSandbox() throws Exception {
        List<String> names = new ArrayList<String>();
        // Collects the name of every registered factory; containsAll requires the three API
        // versions but allows others.
        for (InternalCMAdapterFactory factory : SingletonCMAdapterFactoryList.getInstance().getFactories()) {
            names.add(factory.getName());
        }
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList(
                "Third Party R2016b", "Third Party R2014a", "Third Party R2011b")));

        HiddenAdapterFactories hidden = new HiddenAdapterFactories();
        // While R16b is hidden, registered returns null for it; unHide runs in finally so later
        // tests still find it.
        hidden.hide(R16B);
        try {
            assertNull(registered(R16B));
        } finally {
            hidden.unHide(R16B);
        }
        // Once unhidden, the registry gives back a decorator whose base class is the R16b factory
        // itself.
        assertEquals(R16B, CMAdapterFactoryDecorator.getBaseClass(registered(R16B)).getName());

        File sandbox = sandbox();
        CMAdapterPreference preference = new CMAdapterPreference();
        // A preference naming the R14a class makes the provider return that factory, and a
        // no-adapter entry makes it return null. The temp folder above the sandbox also gets null.
        preference.setAdapterClass(sandbox, ThirdPartyAdapter.R14aFactory.class);
        assertEquals("Third Party R2014a", new PrefBackedAdapterFactoryProvider().provide(sandbox).getName());
        preference.setNoAdapterEntry(sandbox);
        assertNull(new PrefBackedAdapterFactoryProvider().provide(sandbox));
        assertNull(new PrefBackedAdapterFactoryProvider().provide(sandbox.getParentFile()));
    }

    @Test
    public void pooledCacheFollowsChangesAndRepositoryData() throws Exception {
        File sandbox = sandbox("Model.m", "Other.m");
        File file = new File(sandbox, "Model.m");
        File other = new File(sandbox, "Other.m");
        new CMAdapterPreference().setAdapterClass(sandbox, ThirdPartyAdapter.R16bFactory.class);
        MonitoringApplicationInteractor interactor = new HostInteractor();
        CmStatusCache cache = SingletonPooledCmStatusCacheProvider.getInstance().provideCacheFor(interactor, sandbox);
        // Waits for the cache's first update so the later assertions see states after it.
        cache.awaitFirstUpdate();

        cache.getAdapter().add(java.util.Arrays.asList(file, other));
        // refresh followed by waitForAllUpdatesToFinish makes getFileState reflect the add.
        cache.refresh();
        cache.waitForAllUpdatesToFinish();
        assertEquals(LocalStatus.ADDED, cache.getFileState(file).getLocalStatus());

        cache.getAdapter().checkin(java.util.Arrays.asList(file, other), "first");
        // Only the file's modified time changes, set 5000 ms earlier; the refresh then reports it
        // MODIFIED and the changeset holds just it, not other.
        file.setLastModified(file.lastModified() - 5000);
        cache.refresh();
        cache.waitForAllUpdatesToFinish();
        assertEquals(LocalStatus.MODIFIED, cache.getFileState(file).getLocalStatus());
        assertEquals(Collections.singletonList(file), new ArrayList<File>(cache.getChangeset()));

        ThirdPartyAdapter.changeOnServer(other);
        // The checkin's event may still wipe the data on its own thread: refresh until both values stay.
        Boolean fileLatest = null;
        Boolean otherLatest = null;
        // Tries for at most 5000 ms, leaving as soon as both values are non-null.
        for (long end = System.currentTimeMillis() + 5000; (fileLatest == null || otherLatest == null) && System.currentTimeMillis() < end; ) {
            cache.refreshRepositoryData();
            cache.waitForAllUpdatesToFinish();
            fileLatest = cache.isLatest(file);
            otherLatest = cache.isLatest(other);
        }
        assertEquals(Boolean.TRUE, fileLatest);
        assertEquals(Boolean.FALSE, otherLatest);
        cache.getAdapter().getLatest(Collections.singletonList(other));
        // The adapter's event makes the cache forget the value that is now stale.
        for (long end = System.currentTimeMillis() + 5000; cache.isLatest(other) != null && System.currentTimeMillis() < end; ) {
            // Polls every 10 ms for at most 5000 ms until the value for other is cleared to null.
            Thread.sleep(10);
        }
        assertNull(cache.isLatest(other));
        // A later event of the same call may wipe it again: refresh until the fresh value stays.
        for (long end = System.currentTimeMillis() + 5000; cache.isLatest(other) == null && System.currentTimeMillis() < end; ) {
            cache.refreshRepositoryData(Collections.singletonList(other));
            cache.waitForAllUpdatesToFinish();
        }
        assertEquals(Boolean.TRUE, cache.isLatest(other));
        // wipeRepositoryData clears the file's value at once, without waiting for updates.
        cache.wipeRepositoryData(Collections.singletonList(file));
        assertNull(cache.isLatest(file));

        // A folder whose name begins the file's name does not hold the file: refreshing it keeps the file's state.
        File folder = new File(sandbox, "Mod");
        folder.mkdir();
        // Refreshing "Mod" must not touch "Model.m" even though the name starts the same.
        cache.refresh(folder);
        cache.waitForAllUpdatesToFinish();
        assertEquals(LocalStatus.MODIFIED, cache.getFileState(file).getLocalStatus());

        // The same interactor may hold two caches of one sandbox: the entry stays until both are disposed.
        PooledCmStatusCacheProvider pool = (PooledCmStatusCacheProvider) SingletonPooledCmStatusCacheProvider.getInstance();
        // A second cache for the same pair is disposed first; the entry must survive until the
        // original cache is disposed too.
        pool.provideCacheFor(interactor, sandbox).dispose();
        assertTrue(pool.hasEntry(sandbox));
        cache.dispose();
        assertFalse(pool.hasEntry(sandbox));
    }

    @Test
    public void jniFacadeReportsStatesAndWidgets() throws Exception {
        File sandbox = sandbox("a.m");
        File file = new File(sandbox, "a.m");
        CMAdapterFactoryJNIFacade factory = new CMAdapterFactoryJNIFacade(registered(ThirdPartyAdapter.R14aFactory.class.getName()));
        // The R14a factory's facade must report blocklisted, while the R11b one must not.
        assertTrue(factory.isBlocklisted());
        assertFalse(new CMAdapterFactoryJNIFacade(registered(ThirdPartyAdapter.R11bFactory.class.getName())).isBlocklisted());
        CMAdapterJNIFacade adapter = factory.getAdapterForThisSandboxDirWithPtr(sandbox.getPath(), 8);

        adapter.add(Collections.singletonList(file));
        Object[] states = adapter.getFileState(Collections.singletonList(file));
        // The facade returns entries as Object[], keyed by absolute path string, so each is cast
        // back to a Map.Entry.
        Map.Entry<String, InternalFileState> state = (Map.Entry<String, InternalFileState>) states[0];
        assertEquals(file.getAbsolutePath(), state.getKey());
        assertEquals(LocalStatus.ADDED, state.getValue().getLocalStatus());

        List<String> widgets = new ArrayList<String>();
        for (Object widget : adapter.generateWidgets()) {
            widgets.add(((CMWidgetDefinition) widget).getActionId());
        }
        // The only widget is the legacy tag customization wrapper, identified by its action id.
        assertEquals(Collections.singletonList("com.mathworks.cmlink.util.adapter.wrappers.LegacyTagCustomization"), widgets);
        adapter.dispose();
    }

    // With CmlinkLogActivate on, a failure of a pooled adapter's call is written to the log, and only then.
    @Test
    public void failuresAreLoggedWhileLoggingIsOn() throws Exception {
        File sandbox = sandbox("broken");
        File broken = new File(sandbox, "broken");
        new CMAdapterPreference().setAdapterClass(sandbox, ThirdPartyAdapter.R16bFactory.class);
        CmStatusCache cache = SingletonPooledCmStatusCacheProvider.getInstance().provideCacheFor(new HostInteractor(), sandbox);
        File log = CmLinkLoggerContainer.getLogger().getLogFile();
        CmLinkLoggingActivationPreference logging = new CmLinkLoggingActivationPreference();
        try {
            // Logging is off first and on second, so growth in the on pass cannot come from the
            // off pass; each pass compares the log length before and after the failing call.
            for (boolean on : new boolean[] {false, true}) {
                logging.setValue(on);
                long before = log.length();
                try {
                    cache.getAdapter().add(Collections.singletonList(broken));
                    fail("a call on the broken file must fail");
                } catch (ConfigurationManagementException expected) {
                }
                assertEquals(on, log.length() > before);
            }
            // The logged text names the broken file's full path.
            assertTrue(read(log).contains("third-party failure on " + broken));
        } finally {
            // Logging is turned off and the cache disposed even when an assertion fails.
            logging.setValue(false);
            cache.dispose();
        }
    }

    @Test
    public void cancelledQueuedCallIsAborted() throws Exception {
        File sandbox = sandbox("slow", "a.m");
        // The R16b adapter is taken directly from the registry and wrapped in CMAdapterQueued, so
        // every call goes through this queue.
        InternalCMAdapter thirdParty = registered(R16B).getAdapterForThisSandboxDir(sandbox, new NullApplicationInteractor());
        CMQueue queue = new CMQueue(new HostInteractor().getCMMonitor());
        final InternalCMAdapter adapter = new CMAdapterQueued(thirdParty, queue);
        // The add on slow waits on this latch until it is counted down.
        ThirdPartyAdapter.GATE = new CountDownLatch(1);
        ExecutorService callers = Executors.newFixedThreadPool(2);
        try {
            Future<?> running = callers.submit(() -> {
                adapter.add(Collections.singletonList(new File(sandbox, "slow")));
                return null;
            });
            // Polls until the adapter has recorded its add, so the first call is running and holds
            // the queue before the second is submitted.
            while (!ThirdPartyAdapter.CALLS.contains("add(Collection)")) {
                Thread.sleep(10);
            }
            Future<?> queued = callers.submit(() -> {
                adapter.add(Collections.singletonList(new File(sandbox, "a.m")));
                return null;
            });
            // The 200 ms pause gives the second add time to queue behind the first.
            Thread.sleep(200);
            // The queue is disposed while the first call still runs. Opening the gate then lets
            // that call finish normally, while the queued one must end with
            // ConfigurationManagementAbortException.
            queue.dispose();
            ThirdPartyAdapter.GATE.countDown();
            running.get();
            try {
                queued.get();
                fail("a call queued on a cancelled queue must abort");
            } catch (java.util.concurrent.ExecutionException exception) {
                assertTrue(exception.getCause().toString(), exception.getCause() instanceof ConfigurationManagementAbortException);
            }
        } finally {
            // Opens the gate again in case the test failed before doing so, so no caller thread
            // stays waiting.
            ThirdPartyAdapter.GATE.countDown();
            callers.shutdown();
        }
    }

    @Test
    public void updateRunsWithTheSandboxOffTheMatlabPath() throws Exception {
        File sandbox = sandbox();
        File folder = new File(sandbox, "code");
        folder.mkdir();
        new CMAdapterPreference().setAdapterClass(sandbox, ThirdPartyAdapter.R16bFactory.class);
        File other = Files.createTempDirectory("other").toFile();
        // One folder inside the sandbox and one outside it are both put on the MATLAB path before
        // update.
        Matlab.mtEval("addpath('" + folder + "')");
        Matlab.mtEval("addpath('" + other + "')");
        CmStatusCache cache = SingletonPooledCmStatusCacheProvider.getInstance().provideCacheFor(new HostInteractor(), sandbox);
        try {
            // The adapter records the path it saw as a call starting with "path during update: ";
            // the loop keeps the last such record.
            cache.getAdapter().update(sandbox);
            String during = null;
            for (String call : ThirdPartyAdapter.CALLS) {
                if (call.startsWith("path during update: ")) {
                    during = call;
                }
            }
            // During update the folder inside the sandbox must be off the path, while the outside
            // one stays on it.
            assertFalse(during, during.contains(folder.getPath()));
            assertTrue(during, during.contains(other.getPath()));
            // After update, both folders must be back on the path.
            String after = (String) Matlab.mtEval("matlabpath", 1);
            assertTrue(after, after.contains(folder.getPath()) && after.contains(other.getPath()));
        } finally {
            cache.dispose();
        }
    }
}
