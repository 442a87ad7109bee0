/*
 * Supplies FileRevisionDifferencer with two generator-and-viewer pairs, with Simulink model files
 * handled first and any other file second. Each generator gets its own comparisons viewer, and
 * both viewers share the same comparison starter.
 */
package com.mathworks.cmlink.util.differencing.matlab;

import com.mathworks.cmlink.util.differencing.DifferenceViewer;
import com.mathworks.cmlink.util.differencing.FileRevisionDifferencer;
import com.mathworks.cmlink.util.differencing.FileRevisionGenerator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class MatlabFileRevisionDifferencer extends FileRevisionDifferencer {
    public MatlabFileRevisionDifferencer(InternalCMAdapter adapter) {
        // Uses the starter that opens the real comparisons tool.
        this(adapter, MatlabComparisonsDifferenceViewer.ComparisonStarter.getDefault());
    }

    public MatlabFileRevisionDifferencer(
      InternalCMAdapter cmAdapter,
      MatlabComparisonsDifferenceViewer.ComparisonStarter comparisonStarter) {
        super(createMapFor(cmAdapter, comparisonStarter), cmAdapter);
    }
    
    private static Map<FileRevisionGenerator, DifferenceViewer> createMapFor(
      final InternalCMAdapter cmAdapter, MatlabComparisonsDifferenceViewer.ComparisonStarter comparisonStarter) {
        // A LinkedHashMap keeps insertion order, so the Simulink generator is consulted before the
        // general one, which accepts everything.
        final Map<FileRevisionGenerator, DifferenceViewer> mapping = new LinkedHashMap<FileRevisionGenerator, DifferenceViewer>(2);

        // put SLX/MDL generator first because it's more specific in what it can handle
        mapping.put(new SimulinkDirectoryFileRevisionGenerator(cmAdapter), new MatlabComparisonsDifferenceViewer(comparisonStarter));
        // Registered last because its canHandle is always true; placed earlier, it would take over
        // model files too.
        mapping.put(new MatlabDirectoryFileRevisionGenerator(cmAdapter), new MatlabComparisonsDifferenceViewer(comparisonStarter));
        return mapping;
    }
}
