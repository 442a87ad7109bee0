// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A file whose unique identifier is its absolute path.
package com.mathworks.toolbox.cmlinkutils.util;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.io.File;

public class UniqueFile extends File implements Unique {
    public UniqueFile(String path) {
        super(path);
    }

    @Override
    public String getUUID() {
        return getAbsolutePath();
    }
}
