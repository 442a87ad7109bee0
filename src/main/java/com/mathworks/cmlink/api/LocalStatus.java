/*
 * Enumerates the local states a file can have, as FileState.getLocalStatus reports them. Each
 * constant overrides toString to return a localized label from CMResources, looked up under the
 * key cmStatus. followed by the constant's own name, and overrides includeInChangeSet to say
 * whether a file in that state belongs in a change set. A new constant therefore has to supply
 * both methods and needs its own cmStatus key.
 */
package com.mathworks.cmlink.api;

import com.mathworks.cmlink.api.resources.CMResources;

public enum LocalStatus {
    NOT_UNDER_CM {
        // Because toString gives a display label here, code that needs the stable identifier of a
        // constant should use name(), which Java does not let an enum override.
        public String toString() {
            return CMResources.getString("cmStatus.NOT_UNDER_CM");
        }

        public boolean includeInChangeSet() {
            return true;
        }
    },
    UNMODIFIED {
        public String toString() {
            return CMResources.getString("cmStatus.UNMODIFIED");
        }

        public boolean includeInChangeSet() {
            return false;
        }
    },
    UNKNOWN {
        public String toString() {
            return CMResources.getString("cmStatus.UNKNOWN");
        }

        public boolean includeInChangeSet() {
            return false;
        }
    },
    CONFLICTED {
        public String toString() {
            return CMResources.getString("cmStatus.CONFLICTED");
        }

        public boolean includeInChangeSet() {
            return true;
        }
    },
    MODIFIED {
        public String toString() {
            return CMResources.getString("cmStatus.MODIFIED");
        }

        public boolean includeInChangeSet() {
            return true;
        }
    },
    ADDED {
        public String toString() {
            return CMResources.getString("cmStatus.ADDED");
        }

        public boolean includeInChangeSet() {
            return true;
        }
    },
    DELETED {
        public String toString() {
            return CMResources.getString("cmStatus.DELETED");
        }

        public boolean includeInChangeSet() {
            return true;
        }
    },
    MISSING {
        public String toString() {
            return CMResources.getString("cmStatus.MISSING");
        }

        public boolean includeInChangeSet() {
            return true;
        }
    },
    IGNORED {
        public String toString() {
            return CMResources.getString("cmStatus.IGNORED");
        }

        public boolean includeInChangeSet() {
            return false;
        }
    },
    EXTERNAL {
        public String toString() {
            return CMResources.getString("cmStatus.EXTERNAL");
        }

        public boolean includeInChangeSet() {
            return false;
        }
    };

    /**
     * Abstract, so every constant must supply it: NOT_UNDER_CM, CONFLICTED, MODIFIED, ADDED,
     * DELETED and MISSING return true, while UNMODIFIED, UNKNOWN, IGNORED and EXTERNAL return
     * false.
     */
    public abstract boolean includeInChangeSet();
}
