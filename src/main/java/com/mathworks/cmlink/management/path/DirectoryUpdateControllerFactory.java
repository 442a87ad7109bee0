/*
 * Supplies a controller for one directory or for a collection of directories.
 */
package com.mathworks.cmlink.management.path;

import java.io.File;
import java.util.Collection;

public interface DirectoryUpdateControllerFactory {
    DirectoryUpdateController provideFor(File directory);
    DirectoryUpdateController provideFor(Collection<File> directories);
}
