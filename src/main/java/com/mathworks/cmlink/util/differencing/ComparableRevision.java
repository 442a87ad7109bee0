package com.mathworks.cmlink.util.differencing;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Pairs the file a viewer should diff with extra parameters whose type and meaning are left to the
 * viewer. Parameters can be added but never removed.
 */
public class ComparableRevision  {
    private final File fFileToCompare;
    private final Collection<Object> fComparisonParameters;

    public ComparableRevision(File fileToCompare) {
        fFileToCompare = fileToCompare;
        fComparisonParameters = new ArrayList<Object>();
    }
    
    /**
     * Add a parameter that compares against this revision.
     * <p>
     * It's up to the difference viewer to determine the type and content of these parameters
     */
    public void addParameter(Object comparisonParameter) {
        fComparisonParameters.add(comparisonParameter);
    }
    
    public File getFileToCompare() {
        return fFileToCompare;
    }

    public Collection<Object> getComparisonParameters() {
        // Returns a read-only view rather than a copy, so parameters added later still appear
        // through it.
        return Collections.unmodifiableCollection(fComparisonParameters);
    }

}
