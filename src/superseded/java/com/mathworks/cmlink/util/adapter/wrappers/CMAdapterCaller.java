/*
 * Wraps a reflective Caller so that delegate calls raise only the error types the wrappers expect.
 * Each public method hands a delegate and its arguments to the shared Caller, which decides what
 * to invoke; callers here never name a method. An exception thrown inside the delegate arrives as
 * an InvocationTargetException and becomes a ConfigurationManagementException. A missing or
 * inaccessible method either becomes a RuntimeException or, in the overloads taking a
 * DefaultMethodInvocation, is answered by that fallback.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.toolbox.shared.computils.reflection.Caller;
import com.mathworks.toolbox.shared.computils.reflection.DepthAwareCaller;

import java.lang.reflect.InvocationTargetException;

/**
 * Reflectively calls methods on delegate objects. Exceptions thrown by the delegate are rethrown as
 * {@link ConfigurationManagementException}; reflection failures become runtime exceptions.
 */
public class CMAdapterCaller {

    private final Caller fCaller = new DepthAwareCaller(1);

    /**
     * Returns whatever the delegate returns; reflection failures are unchecked and delegate
     * failures are checked.
     */
    public Object callOnDelegate(Object delegate, Object... args)
        throws ConfigurationManagementException {

        try {
            return fCaller.callOnDelegate(delegate, args);
        } catch (final NoSuchMethodException e) {
            return handle(e);
        } catch (final IllegalAccessException e) {
            return handle(e);
        } catch (final InvocationTargetException e) {
            return handle(e);
        }
    }

    /**
     * The fallback covers only a method that cannot be found or accessed; an exception thrown by a
     * method that does run still propagates as ConfigurationManagementException.
     */
    public Object callOnDelegate(final DefaultMethodInvocation defaultCaller,
                                 final Object delegate,
                                 final Object... args) throws ConfigurationManagementException {

        try {
            return fCaller.callOnDelegate(delegate, args);
        } catch (final NoSuchMethodException e) {
            return defaultCaller.call();
        } catch (final IllegalAccessException e) {
            return defaultCaller.call();
        } catch (final InvocationTargetException e) {
            return handle(e);
        }
    }

    public void runOnDelegate(final DefaultMethodInvocation defaultCaller,
                                 final Object delegate,
                                 final Object... args) throws ConfigurationManagementException {

        try {
            fCaller.runOnDelegate(delegate, args);
        } catch (final NoSuchMethodException e) {
            defaultCaller.call();
        } catch (final IllegalAccessException e) {
            defaultCaller.call();
        } catch (final InvocationTargetException e) {
            handle(e);
        }
    }

    public void runOnDelegate(final Object delegate,
                              final Object... args) throws ConfigurationManagementException {

        try {
            fCaller.runOnDelegate(delegate, args);
        } catch (final NoSuchMethodException e) {
            handle(e);
        } catch (final IllegalAccessException e) {
            handle(e);
        } catch (final InvocationTargetException e) {
            handle(e);
        }
    }

    /**
     * Declared to return Object even though it always throws, so a value-returning catch block can
     * write return handle(e).
     */
    private static Object handle(final NoSuchMethodException e) {

        throw new RuntimeException(e);
    }

    private static Object handle(final IllegalAccessException e) {

        throw new RuntimeException(e);
    }

    /**
     * A ConfigurationManagementException from the delegate is rethrown unchanged; any other
     * throwable, for example an IllegalStateException, is wrapped together with its
     * InvocationTargetException in a new ConfigurationManagementException.
     */
    private static Object handle(final InvocationTargetException e)
        throws ConfigurationManagementException {

        final Throwable targetException = e.getTargetException();
        if (targetException instanceof ConfigurationManagementException) {
            throw (ConfigurationManagementException) targetException;
        }
        throw new ConfigurationManagementException(e);
    }
}
