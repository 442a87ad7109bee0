/*
 * Runs one scenario against the third-party factory of each API version after wrapping it in that
 * version's converter. The scenario makes a temporary sandbox holding the marker and one file,
 * adds the file, checks it in twice with statuses checked along the way, asks about a feature, and
 * expects a remove of a "broken" file to surface as ConfigurationManagementException.
 */
package com.mathworks.cmlink.util;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.thirdparty.ThirdPartyAdapter;
import com.mathworks.cmlink.util.adapter.wrappers.r11b.R11bToInternalCMAdapterFactoryConverter;
import com.mathworks.cmlink.util.adapter.wrappers.r14a.R14aToInternalCMAdapterFactoryConverter;
import com.mathworks.cmlink.util.adapter.wrappers.r16b.R16bToInternalCMAdapterFactoryConverter;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AdapterConversionTest {
    @Test
    public void thirdPartyAdaptersOfEachApiVersionAreConverted() throws Exception {
        // Each converter is expected to add its release to the adapter's name. All three runs
        // share ThirdPartyAdapter's static state, but each uses its own temporary folder, so
        // stored files do not collide.
        check(new R16bToInternalCMAdapterFactoryConverter().convert(new ThirdPartyAdapter.R16bFactory()), "R2016b");
        check(new R14aToInternalCMAdapterFactoryConverter().convert(new ThirdPartyAdapter.R14aFactory()), "R2014a");
        check(new R11bToInternalCMAdapterFactoryConverter().convert(new ThirdPartyAdapter.R11bFactory()), "R2011b");
    }

    private static void check(InternalCMAdapterFactory factory, String release) throws Exception {
        File sandbox = Files.createTempDirectory("thirdparty").toFile();
        new File(sandbox, ThirdPartyAdapter.MARKER).createNewFile();
        File file = new File(sandbox, "a.m");
        Files.write(file.toPath(), "x = 1;".getBytes());
        List<File> files = Collections.singletonList(file);

        assertEquals("Third Party " + release, factory.getName());
        assertTrue(factory.isDirSandboxForThisAdapter(sandbox));
        InternalCMAdapter adapter = factory.getAdapterForThisSandboxDir(sandbox, new NullApplicationInteractor());

        // Cleared after the factory calls so only adapter calls are checked; containsAll ignores
        // order and extra entries.
        ThirdPartyAdapter.CALLS.clear();
        adapter.add(files);
        // ADDED because add stored the file with no checkin timestamp.
        assertEquals(LocalStatus.ADDED, adapter.getFileState(files).get(file).getLocalStatus());
        adapter.checkin(files, "first");
        // The single-File overload, which must reach the adapter as checkin(File,String).
        adapter.checkin(file, "second");
        // UNMODIFIED because the file has not changed since the last checkin recorded its
        // timestamp.
        assertEquals(LocalStatus.UNMODIFIED, adapter.getFileState(files).get(file).getLocalStatus());
        // The result is ignored; the call only has to reach the third-party adapter so that it
        // gets logged.
        adapter.isFeatureSupported(AdapterSupportedFeature.MOVE);
        List<String> calls = ThirdPartyAdapter.CALLS;
        assertTrue(calls.toString(), calls.containsAll(Arrays.asList("add(Collection)", "checkin(Collection,String)",
                "checkin(File,String)", "isFeatureSupported(AdapterSupportedFeature)")));

        try {
            adapter.remove(Collections.singletonList(new File(sandbox, "broken")));
            fail("a third-party failure must reach the caller");
        } catch (ConfigurationManagementException exception) {
            // The third-party exception sits two causes deep, so conversion puts one exception
            // between it and ConfigurationManagementException.
            assertTrue(exception.getCause().getCause() instanceof IllegalStateException);
        }
    }
}
