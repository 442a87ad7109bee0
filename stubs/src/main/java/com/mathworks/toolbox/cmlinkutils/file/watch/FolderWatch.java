// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A watch on a folder tree that tells its listeners about files created, changed or deleted in it.
package com.mathworks.toolbox.cmlinkutils.file.watch;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

import java.io.File;
import java.io.IOException;

public interface FolderWatch {
    // Ends the watch for good.
    void stop() throws IOException;

    void enable();

    // While disabled, changes are not reported.
    void disable();

    void add(Listener listener);

    void remove(Listener listener);

    interface Listener {
        void filesChanged(File file, ChangeType type);
    }
}
