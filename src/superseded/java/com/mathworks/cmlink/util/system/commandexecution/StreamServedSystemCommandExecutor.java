/*
 * Runs an external command as a child process and returns its standard output, turning failures
 * into SystemCommandException. execute records the calling thread and starts the process;
 * readOutput then hands stdout and stderr to two pooled reader tasks, which poll each stream into
 * a buffer while the caller blocks on the exit code. A per-run CompletionFlag and Sleeper
 * coordinate them: the flag is set when waiting ends, the sleeper is woken, and each reader drains
 * its stream once more before releasing its latch. A Terminator subscription can destroy the
 * running process and interrupt the waiting thread.
 */
package com.mathworks.cmlink.util.system.commandexecution;

import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.api.Terminator;
import com.mathworks.cmlink.api.resources.CMResources;
import com.mathworks.cmlink.util.system.NullTerminator;
import com.mathworks.cmlink.util.system.SystemCommandException;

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

public class StreamServedSystemCommandExecutor implements SystemCommandExecutor {
    /**
     * The most recently started process, read by getResult and by the termination listener.
     */
    private final AtomicReference<Process> fProcess = new AtomicReference<Process>(null);
    /**
     * The thread that last entered execute; termination interrupts it so that a blocked waitFor
     * returns.
     */
    private final AtomicReference<Thread> fExecutingThread = new AtomicReference<Thread>(null);
    private final AtomicReference<TerminationListener> fTerminationListener
            = new AtomicReference<TerminationListener>();
    /**
     * Static, so every executor shares the pool; its threads are daemons with numbered names, so
     * idle readers do not hold the JVM open.
     */
    private static final ExecutorService STREAM_READING_THREAD_POOL = Executors.newCachedThreadPool(new
            ThreadFactory() {
        private AtomicInteger fThreadIndex = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName("sys out reader " + fThreadIndex.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });
    private final String fEncoding;
    /**
     * Released by the first process start only; its count of one is never reset.
     */
    private final CountDownLatch fStart = new CountDownLatch(1);

    public StreamServedSystemCommandExecutor(Terminator terminator) {
        // Defaults to the JVM's sun.jnu.encoding system property for decoding process output.
        this(terminator, System.getProperty("sun.jnu.encoding"));
    }

    public StreamServedSystemCommandExecutor(Terminator terminator, String encoding) {
        fEncoding = encoding;
        subscribeToTerminator(terminator);
    }

    public StreamServedSystemCommandExecutor() {
        // NullTerminator ignores the listener, so runs from this executor cannot be cancelled.
        this(new NullTerminator());
    }

    public void awaitStart() throws InterruptedException {
        fStart.await();
    }

    private void subscribeToTerminator(Terminator terminator) {
        TerminationListener listener = new TerminationListener() {
            public void terminate() {
                Process process = fProcess.get();
                // Does nothing before the first process is set; after that, it destroys the
                // process and interrupts the recorded thread, whose blocked waitFor then throws so
                // that getProcessExitCode reports termination.
                if(process != null) {
                    process.destroy();
                    Thread toInterrupt = fExecutingThread.get();
                    if(toInterrupt != null) {
                        toInterrupt.interrupt();
                    }
                }
            }
        };
        terminator.subscribe(listener);
        fTerminationListener.set(listener);
    }

    public String execute(CommandBuilder command, File runDir) throws SystemCommandException {
        return execute(command.build(), runDir);
    }

    public String execute(CommandBuilder command) throws SystemCommandException {
        return execute(command.build());
    }

    public String execute(List<String> args, File runDir) throws SystemCommandException {
        // Recorded before starting, so a termination request during the run interrupts this
        // thread.
        fExecutingThread.set(Thread.currentThread());
        logCommandToExecute(args, runDir);
        try {
            CreateProcessForSpecifiedDirectory(args, runDir);
            return getResult();
        } catch(IOException e) {
            throw new SystemCommandException(args, e);
        } catch(SystemCommandException e) {
            // Inner failures are rewrapped so that the message also shows the command's arguments.
            throw new SystemCommandException(args, e);
        }
    }

    private static void logCommandToExecute(List<String> args, File runDir)
            throws SystemCommandException {
        StringBuilder b = new StringBuilder();
        for(String arg : args) {
            b.append(arg).append(" | ");
        }
        b.append("\n").append("In directory ->").append(runDir).append("\n");
    }

    private void CreateProcessForSpecifiedDirectory(List<String> args, File runDir)
            throws IOException {
        String[] commandArray = getCommandArray(args);
        ProcessBuilder builder = new ProcessBuilder(commandArray);
        // A null directory falls back to java.home, the same directory the one-argument execute
        // uses.
        if (runDir == null) {
            runDir = getDefaultDirectory();
        }
        builder.directory(runDir);

        Process process =  builder.start();
        fStart.countDown();
        fProcess.set(process);
    }

    private static String[] getCommandArray(List<String> args) {
        String[] commandArray = new String[args.size()];
        args.toArray(commandArray);
        return commandArray;
    }

    private String getResult() throws SystemCommandException {
        Process process = null;
        try {
            process = fProcess.get();
            return readOutput(process);
        } finally {
            // The process is destroyed in every outcome, including a read failure or cancellation.
            if(process != null) {
                process.destroy();
            }
        }
    }

    private static String convertToUtf8(String result) {
        try {
            return new String(result.getBytes(), "utf-8");
        } catch(UnsupportedEncodingException ex) {
            return result;
        }
    }

    public String execute(List<String> args) throws SystemCommandException {
        return execute(args, getDefaultDirectory());
    }

    private static File getDefaultDirectory() {
        return new File(System.getProperty("java.home"));
    }

    /**
     * Reads both streams concurrently while waiting for exit, then decides the result. A non-zero
     * exit throws with stderr, or with stdout when stderr is empty. A zero exit with empty stdout
     * but some stderr throws with stderr. Otherwise stdout is returned, so exit 0 with stdout "ok"
     * and stderr "warn" returns "ok".
     */
    private String readOutput(Process process) throws SystemCommandException {
        StringBuffer result = new StringBuffer();
        StringBuffer error = new StringBuffer();

        BufferedReader processStdoutReader;
        BufferedReader processStderrReader;
        try {
            // An encoding name the JVM does not know fails here, before any reader task starts.
            processStdoutReader = new BufferedReader(new InputStreamReader(process.getInputStream(), fEncoding));
            processStderrReader = new BufferedReader(new InputStreamReader(process.getErrorStream(), fEncoding));
        } catch (UnsupportedEncodingException e) {
            throw new SystemCommandException("Encoding " + fEncoding + "not supported.", e);
        }

        Sleeper sleeper = new Sleeper();
        CompletionFlag completionFlag = new CompletionFlag();

        // Both streams are read in parallel, so a full pipe on either one cannot stall the
        // process.
        CountDownLatch stdoutCompletionLatch = readStream(processStdoutReader, result, completionFlag, sleeper);
        CountDownLatch stderrCompletionLatch = readStream(processStderrReader, error, completionFlag, sleeper);

        int processExitCode;
        try {
            processExitCode = getProcessExitCode(process, completionFlag);
        } finally {
            // Runs after the completion flag is set, so woken readers see it and do their final
            // drain instead of pausing again.
            sleeper.wake();

            try {
                // Waiting for both readers makes sure the buffers are complete before they are
                // turned into strings.
                stdoutCompletionLatch.await();
                stderrCompletionLatch.await();
            } catch (InterruptedException e) {
                throw new SystemCommandException(e.getMessage(), e);
            }

            closeStreamReader(processStdoutReader);
            closeStreamReader(processStderrReader);

        }

        String resultString = result.toString();
        String errorString = error.toString();

        if ( processExitCode != 0 ) {
            if (errorString.isEmpty()) {
                throw new SystemCommandException(resultString);
            } else {
                throw new SystemCommandException(error.toString());
            }
        } else if (resultString.isEmpty() && (!errorString.isEmpty())) {
            // No output but errors: report the errors.
            throw new SystemCommandException(errorString);
        }

        return resultString;
    }

    /**
     * Submits a task that polls the reader until completionFlag is set, and returns a latch that
     * is released when the task ends for any reason.
     */
    private CountDownLatch readStream(final BufferedReader streamReader, final StringBuffer outputMessage, final CompletionFlag completionFlag, final Sleeper sleeper) {
        final CountDownLatch latch = new CountDownLatch(1);

        STREAM_READING_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while(true) {
                        emptyBuffer(streamReader, outputMessage);
                        if(completionFlag.isCompleted()) {
                            //To read up to the point at which the process completed, we must read one more time (this covers the
                            //race between the process completing and the buffer being empty).
                            emptyBuffer(streamReader, outputMessage);
                            return;
                        }
                        shortPause(sleeper);
                    }
                }
                catch(IOException e) {
                    // A read error ends the task quietly; whatever was already appended is kept.
                    return;
                }
                finally {
                    // Counting down in finally keeps readOutput's latch waits from hanging.
                    latch.countDown();
                }
            }
        });

        return latch;
    }

    /**
     * ready() is true only while characters can be read without blocking, so this drains what is
     * buffered and returns without waiting for the end of the stream.
     */
    private static void emptyBuffer(BufferedReader reader, StringBuffer buffer) throws IOException {
        while(reader.ready()){
            buffer.append((char) reader.read());
        }
    }

    /**
     * Lets reader tasks pause briefly, while letting readOutput cut every pause short at once.
     */
    private static class Sleeper {
        private final ReentrantLock fLock = new ReentrantLock();
        private final Condition fCondition = fLock.newCondition();

        Sleeper() {
        }

        void sleepWakeable(long microseconds, TimeUnit unit) {
            fLock.lock();
            try {
                fCondition.await(microseconds, unit);
            } catch(InterruptedException e) {
                //Interrupted; stop sleeping.
            } finally {
                fLock.unlock();
            }
        }

        void wake() {
            fLock.lock();
            try {
                fCondition.signalAll();
            } finally {
                fLock.unlock();
            }
        }
    }

    /**
     * Set once, when waiting for the process ends; it is atomic so the reader threads see the
     * update.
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

    private static void shortPause(Sleeper sleeper) {
        // Pauses for up to 50 microseconds between polls, or less if woken.
        sleeper.sleepWakeable(50, TimeUnit.MICROSECONDS);
    }

    private static void closeStreamReader(Reader streamReader) throws SystemCommandException {
        if (streamReader == null) {
            return;
        }

        try {
            streamReader.close();
        } catch (IOException e) {
            throw new SystemCommandException(CMResources.getString("cmStatus.exception.stream.reader.cantClose",
                    new String[0]), e);
        }
    }

    private static int getProcessExitCode(Process process, CompletionFlag completionFlag) throws SystemCommandException {
        try {
            // Blocks until the process exits and returns its exit code; cancellation reaches here
            // as an interrupt.
            return process.waitFor();
        } catch (InterruptedException e) {
            // The process is destroyed before termination is reported, so it does not keep
            // running.
            process.destroy();
            Thread.interrupted(); //Clear the thread status so that it can be used again.
            throw new SystemCommandException(CMResources.getString("cmStatus.exception.ProcessTerminatedByCaller",
                    new String[0]));
        } finally {
            // Marked in every outcome, whether a normal exit or an interrupt, so the reader tasks
            // always stop.
            completionFlag.markCompleted();
        }
    }
}
