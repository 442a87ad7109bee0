/*
 * Splits each bulk operation on a file collection into consecutive groups of at most 100 files and
 * sends each group to the wrapped adapter. Groups follow the order returned by
 * FileSorter.ascendingSort and go through the forwarding methods of CMAdapterDecorator11b. Query
 * methods merge the per-group maps into one new HashMap, while action methods call the delegate
 * once per group. Operations that do not take a file collection, such as moveFile, update or the
 * single-file checkin, are inherited and reach the delegate unsplit.
 */
package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.api.CMAdapter;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.toolbox.shared.computils.file.FileSorter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This CMAdapterDecorator splits an adapter's bulk operations into sorted
 * groups of at most MAX_FILE_GROUP_SIZE files each.
 */
public class CMAdapterFileBundling extends CMAdapterDecorator11b {
    /**
     * Upper bound on files per delegate call. For example, 250 files become groups of 100, 100 and
     * 50.
     */
    private static final int MAX_FILE_GROUP_SIZE = 100;

    public CMAdapterFileBundling(CMAdapter cmAdapterToDecorate) {
        super(cmAdapterToDecorate);
    }

    /**
     * Returns a list of lists. An empty source gives an empty list, so callers make no delegate
     * call at all and the map-returning methods return an empty map.
     */
    private static Collection<Collection<File>> breakUpCollection(Collection<File> source) {
        Collection<File> asc = FileSorter.ascendingSort(source);
        Collection<Collection<File>> rv = new ArrayList<Collection<File>>();
        // count starts at the limit so that the first file always opens a new group. After that, a
        // new group opens each time the current one reaches 100.
        int count = MAX_FILE_GROUP_SIZE;
        Collection<File> currentCollection = null;
        for (File f : asc) {
            if (count == MAX_FILE_GROUP_SIZE) {
                currentCollection = new ArrayList<File>();
                rv.add(currentCollection);
                count = 0;
            }
            // currentCollection cannot be null here, because the first pass through the loop
            // always creates it.
            currentCollection.add(f);
            count++;
        }
        return rv;
    }

    public Map<File, Revision> getRevisionFromLastUpdate(Collection<File> files)
        throws ConfigurationManagementException {
        Map<File, Revision> rv = new HashMap<File, Revision>();
        // Each group's map is added with putAll, so if the same file came back from two groups,
        // the later group's value wins.
        Collection<Collection<File>> col = breakUpCollection(files);
        for (Collection<File> fCol : col) {
            rv.putAll(super.getRevisionFromLastUpdate(fCol));
        }
        return rv;
    }

    public void add(Collection<File> filesToAdd) throws ConfigurationManagementException {
        // If one group's call throws ConfigurationManagementException, the loop stops. Earlier
        // groups have already been applied by the delegate, and the remaining groups are never
        // sent.
        Collection<Collection<File>> col = breakUpCollection(filesToAdd);
        for (Collection<File> fCol : col) {
            super.add(fCol);
        }
    }

    public void remove(Collection<File> filesToRemove) throws ConfigurationManagementException {
        Collection<Collection<File>> col = breakUpCollection(filesToRemove);
        for (Collection<File> fCol : col) {
            super.remove(fCol);
        }
    }

    public void checkout(Collection<File> filesToCheckout) throws ConfigurationManagementException {
        Collection<Collection<File>> col = breakUpCollection(filesToCheckout);
        for (Collection<File> fCol : col) {
            super.checkout(fCol);
        }
    }

    public void uncheckout(Collection<File> filesToUncheckout) throws ConfigurationManagementException {
        Collection<Collection<File>> col = breakUpCollection(filesToUncheckout);
        for (Collection<File> fCol : col) {
            super.uncheckout(fCol);
        }
    }

    public void checkin(Collection<File> filesToCheckin,
                        String comment) throws ConfigurationManagementException {
        // The same comment is sent with every group, so one logical check-in of more than 100
        // files becomes several delegate check-ins.
        Collection<Collection<File>> col = breakUpCollection(filesToCheckin);
        for (Collection<File> fCol : col) {
            super.checkin(fCol, comment);
        }
    }

    public void getLatest(Collection<File> files) throws ConfigurationManagementException {
        Collection<Collection<File>> col = breakUpCollection(files);
        for (Collection<File> fCol : col) {
            super.getLatest(fCol);
        }
    }

    public Map<File, Boolean> isLatest(Collection<File> files) throws ConfigurationManagementException {
        Map<File, Boolean> rv = new HashMap<File, Boolean>();
        Collection<Collection<File>> col = breakUpCollection(files);
        for (Collection<File> fCol : col) {
            rv.putAll(super.isLatest(fCol));
        }
        return rv;
    }

    public Map<File, LocalStatus> getCheckedOutStatus(Collection<File> files) throws ConfigurationManagementException {
        Map<File, LocalStatus> rv = new HashMap<File, LocalStatus>();
        Collection<Collection<File>> col = breakUpCollection(files);
        for (Collection<File> fCol : col) {
            rv.putAll(super.getCheckedOutStatus(fCol));
        }
        return rv;
    }

    public void addTag(Collection<File> pathList,
                       String label,
                       String comment) throws ConfigurationManagementException {
        // Each group is tagged with the same label and comment. The directory-based
        // addTagRecursively is not overridden and reaches the delegate in a single call.
        Collection<Collection<File>> col = breakUpCollection(pathList);
        for (Collection<File> fCol : col) {
            super.addTag(fCol, label, comment);
        }
    }

    public void removeTag(Collection<File> files,
                          String tagLabel,
                          String comment) throws ConfigurationManagementException {
        Collection<Collection<File>> col = breakUpCollection(files);
        for (Collection<File> fCol : col) {
            super.removeTag(fCol, tagLabel, comment);
        }
    }

    /**
     * Works like getRevisionFromLastUpdate: one delegate query per group, with the results
     * gathered into a new map.
     */
    public Map<File, Boolean> isCheckedOut(Collection<File> files) throws ConfigurationManagementException {
        Map<File, Boolean> rv = new HashMap<File, Boolean>();
        Collection<Collection<File>> col = breakUpCollection(files);
        for (Collection<File> fCol : col) {
            rv.putAll(super.isCheckedOut(fCol));
        }
        return rv;
    }

    public Map<File, Boolean> isStored(Collection<File> files) throws ConfigurationManagementException {
        Map<File, Boolean> rv = new HashMap<File, Boolean>();
        Collection<Collection<File>> col = breakUpCollection(files);
        for (Collection<File> fCol : col) {
            rv.putAll(super.isStored(fCol));
        }
        return rv;
    }
}
