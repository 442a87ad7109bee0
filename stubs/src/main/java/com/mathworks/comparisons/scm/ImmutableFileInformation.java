// Stand-in for MATLAB's Comparison Tool (com.mathworks.comparisons): FileInformation fixed at creation.
package com.mathworks.comparisons.scm;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImmutableFileInformation implements FileInformation {
    private final File fFile;
    private final String fTitle;
    private final String fDescription;
    private final Map<String, String> fProperties;

    public ImmutableFileInformation(File file, String title, String description, Map<String, String> properties) {
        fFile = file;
        fTitle = title;
        fDescription = description;
        fProperties = Collections.unmodifiableMap(new LinkedHashMap<String, String>(properties));
    }

    @Override
    public File getFile() {
        return fFile;
    }

    @Override
    public String getTitle() {
        return fTitle;
    }

    @Override
    public String getDescription() {
        return fDescription;
    }

    @Override
    public Map<String, String> getProperties() {
        return fProperties;
    }
}
