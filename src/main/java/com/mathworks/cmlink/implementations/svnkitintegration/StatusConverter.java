/*
 * Translates SVNKit working-copy status types into the platform's LocalStatus values through a
 * fixed lookup table that is filled once when the class loads. A type with no entry in the table,
 * or a null argument, falls back to UNKNOWN.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import com.mathworks.cmlink.api.LocalStatus;

import java.util.HashMap;
import java.util.Map;

import org.tmatesoft.svn.core.wc.SVNStatusType;

public class StatusConverter {
    /**
     * Filled only by the static block below and only read afterwards.
     */
    private static final Map<SVNStatusType, LocalStatus> CONVMAP = new HashMap<SVNStatusType, LocalStatus>();
    static {
        CONVMAP.put(SVNStatusType.STATUS_CONFLICTED, LocalStatus.CONFLICTED);
        CONVMAP.put(SVNStatusType.STATUS_ADDED, LocalStatus.ADDED);
        CONVMAP.put(SVNStatusType.STATUS_DELETED, LocalStatus.DELETED);
        CONVMAP.put(SVNStatusType.STATUS_UNVERSIONED, LocalStatus.NOT_UNDER_CM);
        CONVMAP.put(SVNStatusType.UNKNOWN, LocalStatus.UNKNOWN);

        CONVMAP.put(SVNStatusType.STATUS_DELETED, LocalStatus.DELETED);
        CONVMAP.put(SVNStatusType.STATUS_MISSING, LocalStatus.MISSING);
        CONVMAP.put(SVNStatusType.STATUS_IGNORED, LocalStatus.IGNORED);
        CONVMAP.put(SVNStatusType.STATUS_MODIFIED, LocalStatus.MODIFIED);
        CONVMAP.put(SVNStatusType.STATUS_NORMAL, LocalStatus.UNMODIFIED);

        // Obstructed, replaced, external and name-conflict states have no dedicated LocalStatus
        // and are mapped explicitly to UNKNOWN.
        CONVMAP.put(SVNStatusType.STATUS_OBSTRUCTED, LocalStatus.UNKNOWN);
        CONVMAP.put(SVNStatusType.STATUS_REPLACED, LocalStatus.UNKNOWN);
        CONVMAP.put(SVNStatusType.STATUS_EXTERNAL, LocalStatus.UNKNOWN);
        CONVMAP.put(SVNStatusType.STATUS_NAME_CONFLICT, LocalStatus.UNKNOWN);

        // STATUS_NONE reads the same as unversioned: both give NOT_UNDER_CM.
        CONVMAP.put(SVNStatusType.STATUS_NONE, LocalStatus.NOT_UNDER_CM);

        CONVMAP.put(SVNStatusType.STATUS_INCOMPLETE, LocalStatus.UNKNOWN);
    }

    private StatusConverter(){
        // Do not instantiate
    }


    /**
     * Example: STATUS_NORMAL gives UNMODIFIED, and a type missing from CONVMAP gives UNKNOWN,
     * because the null from the lookup is replaced, so this method never returns null.
     */
    public static LocalStatus convert(SVNStatusType statusType) {
        LocalStatus localStatus = CONVMAP.get(statusType);
        if(localStatus == null){
            localStatus = LocalStatus.UNKNOWN;
        }
        return localStatus;
    }

}
