// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// One preference per key, kept in java.util.prefs; a key never set reads as its default value.
package com.mathworks.toolbox.cmlinkutils.preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class GlobalPreferenceManager {
    private static final Preferences sPreferences = Preferences.userRoot().node("com/mathworks/cmlink");

    private final String fKey;
    private final String fDefault;

    public GlobalPreferenceManager(String key, String defaultValue) {
        fKey = key;
        fDefault = defaultValue;
    }

    public GlobalPreferenceManager(String key, String[] defaultValue) {
        this(key, encode(Arrays.asList(defaultValue)));
    }

    public GlobalPreferenceManager(String key, Map<String, String> defaultValue) {
        this(key, encode(flatten(defaultValue)));
    }

    public GlobalPreferenceManager(Map<String, Collection<String>> defaultValue, String key) {
        this(key, encodeCollectionMap(defaultValue));
    }

    public String getString() {
        return sPreferences.get(fKey, fDefault);
    }

    public void setString(String value) {
        sPreferences.put(fKey, value);
        try {
            sPreferences.flush();
        } catch (BackingStoreException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public String[] getStringArray() {
        return decode(getString()).toArray(new String[0]);
    }

    public void setStringArray(String[] values) {
        setString(encode(Arrays.asList(values)));
    }

    public Collection<String> getStringCollection() {
        return decode(getString());
    }

    public void setStringCollection(Collection<String> values) {
        setString(encode(values));
    }

    public Map<String, String> getStringMap() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Iterator<String> it = decode(getString()).iterator(); it.hasNext(); ) {
            map.put(it.next(), it.next());
        }
        return map;
    }

    public void setStringMap(Map<String, String> map) {
        setString(encode(flatten(map)));
    }

    public Map<String, Collection<String>> getStringCollectionMap() {
        Map<String, Collection<String>> map = new LinkedHashMap<String, Collection<String>>();
        for (Iterator<String> it = decode(getString()).iterator(); it.hasNext(); ) {
            String key = it.next();
            int size = Integer.parseInt(it.next());
            List<String> values = new ArrayList<String>();
            for (int i = 0; i < size; i++) {
                values.add(it.next());
            }
            map.put(key, values);
        }
        return map;
    }

    public void setStringCollectionMap(Map<String, Collection<String>> map) {
        setString(encodeCollectionMap(map));
    }

    private static List<String> flatten(Map<String, String> map) {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            list.add(entry.getKey());
            list.add(entry.getValue());
        }
        return list;
    }

    private static String encodeCollectionMap(Map<String, Collection<String>> map) {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, Collection<String>> entry : map.entrySet()) {
            list.add(entry.getKey());
            list.add(Integer.toString(entry.getValue().size()));
            list.addAll(entry.getValue());
        }
        return encode(list);
    }

    // Elements are joined by new lines; a backslash or new line inside an element is escaped.
    private static String encode(Collection<String> values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            builder.append(value.replace("\\", "\\\\").replace("\n", "\\n")).append('\n');
        }
        return builder.toString();
    }

    private static List<String> decode(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> values = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            if (c == '\\') {
                c = encoded.charAt(++i);
                current.append(c == 'n' ? '\n' : c);
            } else if (c == '\n') {
                values.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            values.add(current.toString());
        }
        return values;
    }
}
