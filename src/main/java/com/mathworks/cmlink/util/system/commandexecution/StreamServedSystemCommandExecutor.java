/*
 * Runs an external command as a child process and returns its standard output as text, or throws
 * SystemCommandException. An execute call subscribes to the Terminator, starts the process with
 * ProcessBuilder and stores it in fProcess. readOutput then starts two pooled reader threads that
 * copy stdout and stderr into buffers while the calling thread waits for the exit code. After exit
 * a shared CompletionFlag tells both readers to drain once more and stop, and a Sleeper wakes them
 * early. The exit code and which buffers hold text decide whether stdout is returned or an
 * exception is thrown.
 */
package com.mathworks.cmlink.util.system.commandexecution;

import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.api.Terminator;
import com.mathworks.cmlink.api.resources.CMResources;
import com.mathworks.cmlink.util.system.NullTerminator;
import com.mathworks.cmlink.util.system.SystemCommandException;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Executes an OS command by starting a new process. The output and error streams are read
 * on separate threads, which drains the buffers and avoids buffer full issues.
 * <p/>
 * It could be interrupted through the given Terminator.
 */
public class StreamServedSystemCommandExecutor
        implements SystemCommandExecutor {

    /**
     * The process started by this instance. The termination listener reads it on another thread
     * and getResult reads it after the start. While it is still null, a termination request is
     * ignored.
     */
    private final AtomicReference<Process> fProcess = new AtomicReference<Process>(null);

    /**
     * Shared by every instance. Its cached threads are daemons, so a lingering reader does not
     * keep the JVM alive. They are named with a rising counter, for example "sys out reader 1",
     * then "sys out reader 2".
     */
    private static final ExecutorService STREAM_READING_THREAD_POOL =
            Executors.newCachedThreadPool(new ThreadFactory() {
                private AtomicInteger fThreadIndex = new AtomicInteger(0);
                @Override
                public Thread newThread(final Runnable pRunnable) {
                    Thread result = new Thread(pRunnable);
                    result.setName("sys out reader " + fThreadIndex.incrementAndGet());
                    result.setDaemon(true);
                    return result;
                }
            });
    /**
     * Charset name used to decode both output streams. If the name is not supported, readOutput
     * throws before any reading starts.
     */
    private final String fEncoding;
    /**
     * When this is non-null and the platform is Linux, it becomes the child's LD_LIBRARY_PATH.
     * Otherwise the inherited environment is used unchanged.
     */
    private final String fLibraryPath;

    /**
     * Released once, after the first process of this instance starts successfully. It is never
     * reset for later executions.
     */
    private final CountDownLatch fStart = new CountDownLatch(1);
    private final Terminator fTerminator;

    public StreamServedSystemCommandExecutor(final Terminator pTerminator) {
        this(pTerminator, System.getProperty("sun.jnu.encoding"));
    }

    public StreamServedSystemCommandExecutor(final Terminator pTerminator, final String pEncoding) {
        this(pTerminator, pEncoding, null);
    }

    public StreamServedSystemCommandExecutor(final Terminator pTerminator, final String pEncoding, final String pLibraryPath) {
        fEncoding = pEncoding;
        fTerminator = pTerminator;
        this.fLibraryPath = pLibraryPath;
    }

    /**
     * With a NullTerminator, a command run by this executor cannot be cancelled from outside.
     */
    public StreamServedSystemCommandExecutor() {
        this(new NullTerminator());
    }

    /**
     * Blocks until a process has been started. Because the latch is released only after
     * processBuilder.start returns, a caller waiting here stays blocked if the start throws.
     */
    public void awaitStart() throws InterruptedException {
        fStart.await();
    }

    /**
     * Captures the executing thread so that terminate can interrupt it, which breaks the waitFor
     * in getProcessExitCode, and also destroys the process. The returned Disposable removes the
     * listener again.
     */
    private Disposable subscribeToTerminator() {
        final Thread executingThread = Thread.currentThread();

        final TerminationListener terminationListener = new TerminationListener() {
            @Override
            public void terminate() {
                final Process process = fProcess.get();
                if (process != null) {
                    executingThread.interrupt();
                    process.destroy();
                }
            }
        };
        fTerminator.subscribe(terminationListener);
        return new Disposable() {
            @Override
            public void dispose() {
                fTerminator.unsubscribe(terminationListener);
            }
        };
    }

    @Override
    public String execute(final CommandBuilder pCommandBuilder, final File pWorkingDirectory)
            throws SystemCommandException {
        return execute(pCommandBuilder.build(), pWorkingDirectory);
    }

    @Override
    public String execute(final CommandBuilder pCommandBuilder) throws SystemCommandException {
        return execute(pCommandBuilder.build());
    }

    @Override
    public String execute(final List<String> pCommandlineBits, final File pWorkingDirectory) throws
            SystemCommandException {

        // The listener is in place before the process starts, so a termination during the run is
        // seen. The finally block removes it whether the run succeeds or throws.
        final Disposable disposable = subscribeToTerminator();
        logCommandToExecute(pCommandlineBits, pWorkingDirectory);

        try {
            CreateProcessForSpecifiedDirectory(pCommandlineBits, pWorkingDirectory);
            return getResult();

        } catch (SystemCommandException | IOException e) {
            // Start failures (IOException) and command failures alike are wrapped again with the
            // command line, and the first exception becomes the cause.
            throw new SystemCommandException(pCommandlineBits, e);
        } finally {
            disposable.dispose();
        }
    }

    /**
     * Joins the parts, each followed by " | ", then adds the directory. For example
     * ["which","git"] in /tmp gives "which | git | \nIn directory ->/tmp\n".
     */
    private static void logCommandToExecute(final List<String> pCommandlineBits, final File pWorkingDirectory) throws SystemCommandException {
        final StringBuilder builder = new StringBuilder();
        for(final String string : pCommandlineBits){
            builder.append(string);
            builder.append(" | ");
        }
        builder.append("\n");
        builder.append("In directory ->");
        builder.append(pWorkingDirectory);
        builder.append("\n");

    }

    /**
     * Starts the process in the given working directory, or in the default directory
     * if none is given.
     *
     * @throws java.io.IOException if the process could not be started
     */
    private void CreateProcessForSpecifiedDirectory(final List<String> pCommandLineBits,
                                                    final File pWorkingDirectory) throws IOException {

        final String[] commandArray = getCommandArray(pCommandLineBits);

        final ProcessBuilder processBuilder = new ProcessBuilder(commandArray);
        // A given library path replaces any LD_LIBRARY_PATH inherited from this JVM's environment.
        if (fLibraryPath != null && PlatformInfo.isLinux()) {
            processBuilder.environment().put("LD_LIBRARY_PATH", fLibraryPath);
        }

        // A null directory falls back to java.home, the same default that the single-argument
        // execute passes.
        final File workingDirectory = pWorkingDirectory == null ? getDefaultDirectory() : pWorkingDirectory;
        processBuilder.directory(workingDirectory);

        final Process p = processBuilder.start();
        fStart.countDown();
        fProcess.set(p);
    }

    private static String[] getCommandArray(List<String> pCommandLineBits) {
        final String[] commandArray = new String[pCommandLineBits.size()];
        pCommandLineBits.toArray(commandArray);
        return commandArray;
    }

    /**
     * Reads the output of the stored process. The process is destroyed in finally, so a child is
     * not left running when reading throws.
     */
    private String getResult() throws SystemCommandException {
        Process       p = null;
        try {
            p = fProcess.get();
            return readOutput(p);
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
    }

    /**
     * Implementation uses the default directory as the working directory to execute the command with.
     *
     * @param pCommandlineBits the command to execute with its args
     * @return the output of the command executed.
     * @throws SystemCommandException if something went wrong.
     */
    @Override
    public String execute(final List<String> pCommandlineBits) throws SystemCommandException {
        return execute(pCommandlineBits, getDefaultDirectory());
    }

    /**
     * Used as the default folder for each execute method.
     * It points to the java.home directory.
     * @return The default full path for the execution folder
     */
    public static File getDefaultDirectory() {
        return new File(System.getProperty("java.home"));
    }

    /**
     * The readers start before the wait for exit, so a child that writes a lot cannot stall on a
     * full pipe while nobody reads.
     */
    private String readOutput(final Process pProcess) throws SystemCommandException {
        final StringBuffer outputMessage = new StringBuffer();
        final StringBuffer errorMessager = new StringBuffer();
        BufferedReader      outputStreamReader = null;
        BufferedReader      errorStreamReader = null;
        try {
            outputStreamReader = new BufferedReader(new InputStreamReader(pProcess.getInputStream(), fEncoding));
            errorStreamReader = new BufferedReader(new InputStreamReader(pProcess.getErrorStream(), fEncoding));
        } catch (final UnsupportedEncodingException e) {
            throw new SystemCommandException("Encoding " + fEncoding + "not supported.", e);
        }

        final Sleeper sleeper = new Sleeper();
        final CompletionFlag flag = new CompletionFlag();
        final CountDownLatch outputCompleted = readStream(outputStreamReader, outputMessage, flag, sleeper);
        final CountDownLatch errorCompleted = readStream(errorStreamReader, errorMessager, flag, sleeper);
        final int processExitCode;
        try {
            // The calling thread blocks here. getProcessExitCode marks the flag completed on every
            // path, so the readers always get their signal to stop.
            processExitCode = getProcessExitCode(pProcess, flag);
        } finally {
            // Wakes both readers so they don't wait out their pause. Both latches must open before
            // the readers are closed, so no close runs during a read.
            sleeper.wake();
            try {
                outputCompleted.await();
                errorCompleted.await();
            } catch (InterruptedException e) {
                throw new SystemCommandException(e.getMessage(), e);
            }

            closeStreamReader(outputStreamReader);
            closeStreamReader(errorStreamReader);
        }

        // Despite their names, these hold the plain stdout and stderr text.
        final String errorOut = outputMessage.toString();
        final String errorErr = errorMessager.toString();

        // A non-zero exit throws stderr, or stdout when stderr is empty. A zero exit returns
        // stdout, unless stdout is empty and stderr is not. Example: exit 0, stdout "", stderr
        // "warn" throws "warn"; exit 0, stdout "abc", stderr "warn" returns "abc".
        if (processExitCode != 0) {
            // Report stderr if there is any, otherwise stdout
            if (errorErr.isEmpty()) {
                throw new SystemCommandException(errorOut);
            } else {
                throw new SystemCommandException(errorMessager.toString());
            }
        } else {
            if (errorOut.isEmpty() && !errorErr.isEmpty()) {
                throw new SystemCommandException(errorErr);
            } else {
                return errorOut;
            }
        }
    }

    /**
     * Each reader drains whatever is ready, then checks the flag. Once the flag is set, it drains
     * one more time to catch output written between the last drain and the exit, then stops.
     * Otherwise it pauses briefly. The latch opens in finally, so readOutput's await returns even
     * after an IOException.
     */
    private CountDownLatch readStream(final BufferedReader pStreamReader,
                                      final StringBuffer pOutputMessage,
                                      final CompletionFlag pCompletionFlag,
                                      final Sleeper pSleeper) {
        final CountDownLatch latch = new CountDownLatch(1);
        STREAM_READING_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        emptyBuffer(pStreamReader, pOutputMessage);
                        if (pCompletionFlag.isCompleted()) {
                            emptyBuffer(pStreamReader, pOutputMessage);
                            return;
                        }
                        shortPause(pSleeper);
                    }
                } catch (final IOException x) {
                    // Assume process completed.
                } finally {
                    latch.countDown();
                }
            }
        });
        return latch;
    }

    /**
     * Reads one character at a time, only while ready() reports data that can be read without
     * blocking. So it returns as soon as the pipe is momentarily empty.
     */
    private static void emptyBuffer(final BufferedReader pStreamReader, final StringBuffer pOutputMessage) throws IOException {
        while (pStreamReader.ready()) {
            final int character = pStreamReader.read();
            pOutputMessage.append((char) character);
        }
    }

    private static void shortPause(final Sleeper sleeper) {
        // Sleeps at most 50 microseconds; wake cuts the pause short.
        sleeper.sleepWakeable(50, TimeUnit.MICROSECONDS);
    }

    /**
     * A null reader is skipped. A failing close becomes a SystemCommandException with a localized
     * message.
     */
    private static void closeStreamReader(final Reader pStreamReader) throws SystemCommandException {
        if (pStreamReader == null) {
            return;
        }

        try {
            pStreamReader.close();
        } catch (IOException e) {
            throw new SystemCommandException(
                    CMResources.getString("cmStatus.exception.stream.reader.cantClose"), e);
        }
    }

    /**
     * An interrupt, such as one from the termination listener, destroys the process, clears any
     * leftover interrupt status so the later latch waits in readOutput are not cut short, and
     * reports that the caller terminated the process.
     */
    private static int getProcessExitCode(final Process pProcess, final CompletionFlag pCompletionFlag) throws SystemCommandException {
        try {
            return pProcess.waitFor();
        } catch (InterruptedException interruptedException) {
            pProcess.destroy();
            Thread.interrupted();    //Clear the flag
            throw new SystemCommandException(
                    CMResources.getString(
                            "cmStatus.exception.ProcessTerminatedByCaller"));
        } finally {
            pCompletionFlag.markCompleted();
        }
    }

    /**
     * Undo handle returned by subscribeToTerminator.
     */
    private interface Disposable {
        void dispose();
    }

    /**
     * A timed wait on a lock condition that wake can end early for every waiter. Both await and
     * signalAll must hold the lock. Interrupts are swallowed, so reader threads just keep looping.
     */
    private static class Sleeper {
        private final ReentrantLock fLock = new ReentrantLock();
        private final Condition fCondition = fLock.newCondition();

        Sleeper() {
        }

        void sleepWakeable(long pTimeout, TimeUnit pUnit) {
            fLock.lock();
            try {
                fCondition.await(pTimeout, pUnit);
            } catch (InterruptedException ie) {
                //Ignore
            } finally {
                fLock.unlock();
            }
        }

        void wake()  {
            fLock.lock();
            try {
                fCondition.signalAll();
            } finally {
                fLock.unlock();
            }
        }

    }

    /**
     * Set once by the calling thread when waiting for the exit ends, and polled by both readers.
     * AtomicBoolean makes the change visible across threads.
     */
    private static class CompletionFlag {
        private final AtomicBoolean fCompleted = new AtomicBoolean(false);

        void markCompleted() {
            fCompleted.set(true);
        }

        boolean isCompleted() {
            return fCompleted.get();
        }
    }

}
