/*
 * Recognizes Git sandboxes and builds the adapter chain and repository object for them. Loading
 * the class sets JGit's default credentials provider to an AWT prompt and switches off the log4j
 * loggers of several JGit classes. isDirSandboxForThisAdapter accepts a folder only when it holds
 * a .git entry and the repository can also be opened. getAdapterForThisSandboxDir and
 * getRepository each first install a GitCredentialsProvider tied to the caller's interactor, then
 * wrap a GitAdapter or GitRepository in decorators.
 */
package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.authentication.GitCredentialsProvider;
import com.mathworks.cmlink.implementations.git.feature.CommitUseLibGit2;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.util.decoration.TidyingUpCMRepository;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.awtui.AwtCredentialsProvider;
import org.eclipse.jgit.internal.storage.file.ObjectDirectory;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.PacketLineIn;
import org.eclipse.jgit.transport.PacketLineOut;
import org.eclipse.jgit.transport.TransportHttp;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.FS_POSIX;
import org.eclipse.jgit.util.FS_Win32;
import org.eclipse.jgit.util.FS_Win32_Cygwin;

public class GitAdapterFactory implements InternalCMAdapterFactory {
    /**
     * Display name returned by getName and reused as the interactor's system key.
     */
    public static final String GIT = "Git";

    static {
        CredentialsProvider.setDefault(new AwtCredentialsProvider());

        turnOffLog4JLogger(
                FS.class, FS_Win32.class, FS_Win32_Cygwin.class, FS_POSIX.class,
                PacketLineOut.class, PacketLineIn.class, Repository.class, ObjectDirectory.class,
                TransportHttp.class
        );
    }

    /**
     * For each class, sets the level of the logger named after that class to OFF and adds a new
     * console appender to it. The cast to the log4j core Logger is needed because only that type
     * offers addAppender.
     */
    private static void turnOffLog4JLogger(Class...classes){
        for (Class aClass : classes) {
            Logger logger = (Logger) LogManager.getLogger(aClass);
            ConsoleAppender appender = ConsoleAppender.createAppender(PatternLayout.createDefaultLayout(), null, null, "CONSOLE_APPENDER", null, null);
            Configurator.setLevel(logger.getName(), Level.OFF); //sets the logging level off
            logger.addAppender(appender);
        }
    }

    public GitAdapterFactory() { }

    @Override
    public String getID() {
        // Returns the fully qualified class name rather than the display name held in GIT.
        return this.getClass().getName();
    }

    @Override
    public boolean isDirSandboxForThisAdapter(final File curdir) {
        // listFiles returns null when curdir is not a directory or cannot be read; that case falls
        // through to false.
        File[] files = curdir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Any entry named .git passes this test, whether it is a folder or a file;
                // checkGitRepository then decides whether the repository can actually be opened.
                if (f.getName().equals(".git")) {
                    return checkGitRepository(curdir);
                }
            }
        }

        return false;
    }

    /**
     * Opens the repository only as a test and closes it straight away. Any
     * ConfigurationManagementException from GitAdapter.generateFor means the folder is not treated
     * as a sandbox.
     */
    private static boolean checkGitRepository(File sandbox) {
        try {
            Git gitAdapter = GitAdapter.generateFor(sandbox);
            gitAdapter.close();
        } catch (ConfigurationManagementException e) {
            return false;
        }
        return true;
    }

    @Override
    public String getDescription() {
        return GitResources.getString("git.description");
    }

    @Override
    public InternalCMAdapter getAdapterForThisSandboxDir(File sandboxDir, ApplicationInteractor appInteractor) throws ConfigurationManagementException {
        setCredentialsAuthenticatorFor(appInteractor);
        final GitAdapter gitAdapter = new GitAdapter(sandboxDir, appInteractor, GitAdapter.GitAdapterFeature.EXTERNAL_NOTIFY);
        // The feature flag chooses the innermost adapter. When it is on, calls pass through
        // GitProgressResettingAdapter, then ExternalEditManagingGitAdapter, then
        // LibGit2GitAdapter, with the GitAdapter supplying the change detector and the cancel
        // state. When it is off, the GitAdapter itself is innermost; the outer two layers are the
        // same either way.
        if (new CommitUseLibGit2().getValue()) {
            final LibGit2GitAdapter libGit2GitAdapter = new LibGit2GitAdapter(gitAdapter);
            final ExternalEditManagingGitAdapter externalChangeAdapter = new ExternalEditManagingGitAdapter(gitAdapter, libGit2GitAdapter);
            return new GitProgressResettingAdapter(gitAdapter, externalChangeAdapter);
        }
        else {
            final ExternalEditManagingGitAdapter externalEditManagingGitAdapter = new ExternalEditManagingGitAdapter(gitAdapter);
            return new GitProgressResettingAdapter(gitAdapter, externalEditManagingGitAdapter);
        }
    }

    @Override
    public InternalCMRepository getRepository(ApplicationInteractor appInteractor) {
        setCredentialsAuthenticatorFor(appInteractor);
        return new TidyingUpCMRepository(new GitRepository(appInteractor));
    }

    /**
     * Runs on every adapter and repository request, so the default provider is rebuilt around the
     * interactor of the latest request.
     */
    private void setCredentialsAuthenticatorFor(ApplicationInteractor appInteractor) {
        GitCredentialsProvider.setDefault(new GitCredentialsProvider(appInteractor));
    }

    @Override
    public String getName() {
        return GIT;
    }

}
