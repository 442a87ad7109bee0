/*
 * Picks the adapter factory for a directory from a stored preference. The preference can turn
 * adapters off for the directory, which gives null. It can name a factory, which is then looked up
 * for that directory. If there is no preference, the first registered factory that claims the
 * directory as its sandbox is returned, or null if none does.
 */
package com.mathworks.cmlink.management.pool.adapter;

import com.mathworks.cmlink.management.registration.CMAdapterFactoryListUtil;
import com.mathworks.cmlink.management.registration.SingletonCMAdapterFactoryList;
import com.mathworks.cmlink.util.adapter.CMAdapterFactoryProvider;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.prefs.CMAdapterPreference;

import java.io.File;

public class PrefBackedAdapterFactoryProvider implements CMAdapterFactoryProvider {
	@Override
	public InternalCMAdapterFactory provide(File directory) {
        final String preferredAdapterFactoryForDirectory = getPreferredAdapterFactoryForDirectory(directory);

		// An explicit no-adapter entry ends the lookup here, so registered factories are never
		// probed for this directory.
		if (CMAdapterPreference.isNoAdapterEntry(preferredAdapterFactoryForDirectory)) {
			return null;
		}

		
		// A named preference is resolved only by this lookup. Whatever it returns, including null,
		// is final, and auto-detection is not tried as a fallback.
		if (preferredAdapterFactoryForDirectory != null) {
			return CMAdapterFactoryListUtil.findFactoryForDirectory(preferredAdapterFactoryForDirectory, directory);
		}
		
		// When several factories claim the directory, the order of the registered list decides the
		// winner.
		for (InternalCMAdapterFactory adapterFactory : SingletonCMAdapterFactoryList.getInstance().getFactories()) {
			if (adapterFactory.isDirSandboxForThisAdapter(directory)) {
				return adapterFactory;
			}
		}
		
		return null;
	}

    /**
     * No preference object is kept; a new one is made for each lookup.
     */
    private static String getPreferredAdapterFactoryForDirectory(File directory) {
        CMAdapterPreference cmAdapterPreference = new CMAdapterPreference();
        return cmAdapterPreference.getAdapterClass(directory);
    }
}
