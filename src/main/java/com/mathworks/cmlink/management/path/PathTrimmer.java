/*
 * Removes from the MATLAB path, for a while, the entries that start with a root directory's path,
 * and later puts the saved path back. trimPath reads the current path and removes the matching
 * entries. It keeps a snapshot only when at least one entry matches. restorePath sets the path
 * back to that snapshot and does nothing unless a previous trimPath stored one. Every MATLAB call
 * runs on the MATLAB thread through CurrentMatlab.
 */
package com.mathworks.cmlink.management.path;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.cmlinkutils.string.Tokenizer;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

public class PathTrimmer {
    /**
     * The separator is ';' on Windows and ':' elsewhere; it is used both to split the snapshot and
     * to join the entries passed to rmpath.
     */
    private final static char PATH_SPLIT_CHARACTER = PlatformInfo.isWindows() ? ';' : ':';
    private final File fRoot;
    private volatile String fPathSnapshot = null;
    
    public PathTrimmer(final File root){
        fRoot = root;
    }
    
    public void restorePath() throws ConfigurationManagementException {
        if (fPathSnapshot == null) {
            return;
        }
        
        CurrentMatlab.invokeAndWaitWhenMatlabIdle(new Callable<Void>(){
            @Override
            public Void call() throws Exception {
                // Setting the whole saved path at once also undoes any other path change made
                // since the snapshot was taken.
                Matlab.mtEval("matlabpath('" + StringUtils.quoteSingleQuotes(fPathSnapshot) + "');");
                return null;
            }
        });
    }
    
    public void trimPath() throws ConfigurationManagementException {
            final String pathSnapshot = takePathSnapshot();
            final String rootString = fRoot.getAbsolutePath();
            
            final Collection<String> relativePathEntries = ListTransformer.transform(getEntries(pathSnapshot), new SafeTransformer<String, String>() {
                @Override
                public String transform(final String entry) {
                    // Entries that do not start with the root's absolute path map to null;
                    // matching entries are kept as they are.
                    return entry.startsWith(rootString) ? entry : null;
                }
            });
            
            if (relativePathEntries.isEmpty()) {
                // Clearing the field here means a following restorePath does nothing, even if an
                // earlier trim had stored a snapshot.
                fPathSnapshot = null; //Nothing to worry about.
                return;
            }
            
            // The snapshot is stored before rmpath runs, so a restorePath after a failed removal
            // still has the full path to go back to.
            fPathSnapshot = pathSnapshot;
            final String pathConfig = toPathConfig(relativePathEntries);
            
            CurrentMatlab.invokeAndWaitWhenMatlabIdle(new Callable<Void>(){
                @Override
                public Void call() throws Exception {
                    Matlab.mtEval("rmpath('" + StringUtils.quoteSingleQuotes(pathConfig) + "');");
                    return null;
                }
            });
    }
    
    private static String takePathSnapshot() throws ConfigurationManagementException {
        return CurrentMatlab.invokeAndWaitWhenMatlabIdle(new Callable<String>(){
            @Override
            public String call() throws Exception {
                return (String) Matlab.mtEval("matlabpath", 1);
            }
        });
    }
    
    private static String toPathConfig(Collection<String> directories) {
        StringBuilder pathBuilder = new StringBuilder();
        for (String entry : directories) {
            pathBuilder.append(entry).append(PATH_SPLIT_CHARACTER);
        }
        // Joins the entries with the separator and drops the trailing one, so /r/a and /r/b become
        // /r/a:/r/b on non-Windows systems; trimPath has already returned early if there were no
        // entries.
        return pathBuilder.substring(0, pathBuilder.length() - 1);
    }
    
    private static Collection<String> getEntries(final String pathString) {
        final Tokenizer tokenizer = new Tokenizer(pathString);
        final Collection<String> entries = new ArrayList<String>();
        entries.addAll(tokenizer.tokenize(PATH_SPLIT_CHARACTER));
        return entries;
    }
}
