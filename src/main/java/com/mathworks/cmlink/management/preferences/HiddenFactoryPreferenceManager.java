package com.mathworks.cmlink.management.preferences;

import com.mathworks.toolbox.cmlinkutils.preferences.GlobalPreferenceManager;

import java.util.Collection;
import java.util.HashSet;

public class HiddenFactoryPreferenceManager extends GlobalPreferenceManager {

    public HiddenFactoryPreferenceManager(String aFileName, String[] aDefaultValues) {
        super(aFileName, aDefaultValues);
    }

    public HiddenFactoryPreferenceManager(String aFileName) {
        this(aFileName, getDefaultEntries());
    }

    private static String[] getDefaultEntries() {
        // Used as the stored collection when no other values are supplied.
        return new String[]{ "NoHiding;"};
    }

    /**
     * Unhide a command plug-in
     * @param aName Fully qualified name of command plug-in unhide (ie {@link Class#getName()})
     */
    public void unHide(String aName) {
        // The copy means the collection returned by getStringCollection() is never changed in
        // place. The change takes effect only through setStringCollection, which runs even when
        // the name was not present.
        Collection<String> temp = new HashSet<String>(this.getStringCollection());
        temp.remove(aName);
        this.setStringCollection(temp);
    }

    /**
     * Hide a command plug-in
     * @param aName Fully qualified name of command plug-in hide (ie {@link Class#getName()})
     */
    public void hide(String aName) {
        // Being a set, hiding the same name twice stores it once, and entry order is not kept.
        Collection<String> temp = new HashSet<String>(this.getStringCollection());
        temp.add(aName);
        this.setStringCollection(temp);
    }

    public boolean isFactoryHidden(String aFactoryClassName) {
        // Exact, case-sensitive match against the stored entries.
        return getStringCollection().contains(aFactoryClassName);
    }

    static String stringify(final Class<?> aFactoryName) {
        return aFactoryName.getName();
    }
}
