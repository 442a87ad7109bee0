/*
 * Holds one process-wide file watcher service, created with the cmlink logger and started
 * asynchronously on the shared watcher executor when the class is first initialized, so
 * getInstance can return it before start has run.
 */
package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.util.logging.CmLinkLoggerContainer;
import com.mathworks.toolbox.cmlinkutils.file.watch.FileWatcherExecutor;
import com.mathworks.toolbox.cmlinkutils.file.watch.FileWatcherService;

public class GitSingletonFileWatcherService {

    /**
     * Created eagerly so the static block below starts this same instance.
     */
    private static final FileWatcherService INSTANCE = new FileWatcherService(CmLinkLoggerContainer.getLogger());

    static {
        // Start the watcher service in an executor.
        FileWatcherExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                INSTANCE.start();
            }
        });
    }

    public static FileWatcherService getInstance() {
        return INSTANCE;
    }

    // Prints the state of the watcher service to standard output.
    public static void show() {
        System.out.println(INSTANCE.display());
        System.out.flush();
    }
}
