// Stand-in for MATLAB's Comparison Tool (com.mathworks.comparisons): one side of a source-control
// comparison: the file, its title (e.g. a revision), a label saying what it is (e.g. "Local"),
// and properties shown with it (e.g. author, date).
package com.mathworks.comparisons.scm;

import java.io.File;
import java.util.Map;

public interface FileInformation {
    File getFile();

    String getTitle();

    String getDescription();

    Map<String, String> getProperties();
}
