/*
 * Creates Revision objects from Subversion revision numbers: a plain SVNRevision from a number
 * alone, or, when log info and a change set are supplied, a subclass that also carries that change
 * set.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.revision;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.implementations.svncore.resources.SVNRevision;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSet;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSetRevision;

import java.util.Map;

public class SVNKitRevisionFactory {
    public static Revision generate(int revisionNumber) {
        return new SVNRevision(revisionNumber);
    }
    
    public static Revision generate(int revisionNumber, Map<String, String> info, ChangeSet changeset) {
        return new SVNKitChangeSetRevision(revisionNumber, info, changeset);
    }
    
    /**
     * Adds ChangeSetRevision to SVNRevision by holding the change set given at creation;
     * getChangeset returns that same object and does not throw.
     */
    private static class SVNKitChangeSetRevision extends SVNRevision implements ChangeSetRevision {
        private final ChangeSet fChangeSet;

        private SVNKitChangeSetRevision(int revisionNumber, Map<String, String> info, ChangeSet changeSet) {
            super(revisionNumber, info);
            this.fChangeSet = changeSet;
        }

        public ChangeSet getChangeset() throws ConfigurationManagementException {
            return fChangeSet;
        }
    }
}
