/*
 * An integer revision that hides one data column from display and replaces the keys of visible
 * columns with translated labels from the resource bundle.
 */
package com.mathworks.cmlink.implementations.svncore.resources;

import com.mathworks.cmlink.api.IntegerRevision;
import com.mathworks.cmlink.util.adapter.ColumnManagingRevision;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SVNRevision extends IntegerRevision implements ColumnManagingRevision
{
    /**
     * Static and shared by all instances; it is filled once in the initializer below.
     */
    private static final Collection<String> HIDDEN_COLUMNS = new HashSet<String>();

    static
    {
        HIDDEN_COLUMNS.add("change:ctpencoded");
    }

    public boolean isVisibleColumn(String key)
    {
        return !HIDDEN_COLUMNS.contains(key);
    }

    public SVNRevision(final int revision, final Map<String, String> revisionData)
    {
        super(revision, revisionData);
    }

    public SVNRevision(final int revision)
    {
        super(revision);
    }

    /**
     * Builds a new map on each call: visible keys are swapped for the text under
     * revision.data.key.<key>, while hidden keys stay as they are, and values are never changed.
     * If two keys translate to the same label, whichever is met last in iteration wins.
     */
    public Map<String, String> getRevisionInfo()
    {
        final Map<String, String> localInfo = new HashMap<String, String>();

        final Map<String, String> revData = super.getRevisionInfo();
        
        for (String key : revData.keySet())
        {
            final String value = revData.get(key);

            key = this.isVisibleColumn(key) ? translate(key) : key;
            
            localInfo.put(key, value);
        }

        return localInfo;
    }

    private static String translate(final String key)
    {
        // A visible key with no matching bundle entry makes the lookup throw, so every visible key
        // needs an entry.
        return SVNResources.getString("revision.data.key." + key);
    }
}
