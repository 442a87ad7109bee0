/*
 * Two fixed file properties. Each takes its display name from a resource key and reports the type
 * "file".
 */
package com.mathworks.cmlink.util.status.property;

import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.util.resources.CMUtilResources;

public enum FilePropertySet implements FileProperty {

    NOT_ON_DISK {
        @Override
        public String getName() {
            return CMUtilResources.getString("file.property.notOnDisk");
        }

        @Override
        public String getType() {
            return "file";
        }

        // A file that is missing from disk is not counted as a modification, unlike MOVED below.
        @Override
        public boolean isModification() {
            return false;
        }

    },
    MOVED {
        @Override
        public String getName() {
            return CMUtilResources.getString("file.property.moved");
        }

        @Override
        public String getType() {
            return "file";
        }

        @Override
        public boolean isModification() {
            return true;
        }
    },
}
