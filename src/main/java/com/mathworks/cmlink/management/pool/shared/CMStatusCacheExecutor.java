/*
 * Holds one process-wide executor whose threads are named with a fixed prefix. It is built when
 * the class is loaded. When MATLAB is available, a quit listener shuts the executor down on exit.
 * Otherwise nothing here ever shuts it down.
 */
package com.mathworks.cmlink.management.pool.shared;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService;

public class CMStatusCacheExecutor {
    
    private static final String EXECUTOR_THREAD_NAME_PREFIX = "CMCacheExecutor";
    
    private CMStatusCacheExecutor() {}
    
    /**
     * Created once during static initialization; every getInstance call returns this same
     * executor.
     */
    private static final WrappingExecutorService EXECUTOR = createExecutor();

    private static WrappingExecutorService createExecutor() {
        final WrappingExecutorService executorService = new WrappingExecutorService(EXECUTOR_THREAD_NAME_PREFIX);
        // Outside MATLAB no quit hook is registered, so the executor's lifetime is left to the
        // caller.
        if (Matlab.isMatlabAvailable()) {
            Matlab.registerQuitListener(new Runnable() {
                @Override
                public void run() {
                    executorService.shutdown();
                }
            });
        }
        return executorService;
    }
    
    public static WrappingExecutorService getInstance() {
        return EXECUTOR;
    }
    
}
