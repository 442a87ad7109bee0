/*
 * Invokes methods reflectively on an untyped delegate object and turns reflection failures into
 * the exceptions the wrapper classes expect. Callers pass only the target and arguments; the
 * method is chosen by the depth-aware caller, not named here. Exceptions thrown inside the
 * delegate surface as ConfigurationManagementException. A missing or inaccessible method becomes a
 * RuntimeException, or, in the overloads taking a default, a call to that default.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.toolbox.cmlinkutils.reflection.Caller;
import com.mathworks.toolbox.cmlinkutils.reflection.DepthAwareCaller;

import java.lang.reflect.InvocationTargetException;

public class CMAdapterCaller {
    private final Caller fCaller = new DepthAwareCaller(1);

    public CMAdapterCaller() {
    }

    public Object callOnDelegate(final Object delegate, final Object... args) throws ConfigurationManagementException {
        try {
            return fCaller.callOnDelegate(delegate, args);
        } catch (NoSuchMethodException nsme) {
            return handle(nsme);
        } catch (IllegalAccessException iae) {
            return handle(iae);
        } catch (InvocationTargetException ite) {
            return handle(ite);
        }
    }

    /**
     * A missing or inaccessible method is not an error here: the default's result is returned
     * instead, so a delegate lacking the method still yields a value.
     */
    public Object callOnDelegate(final DefaultMethodInvocation defaultInvocation, final Object delegate,
                                 final Object... args) throws ConfigurationManagementException {
        try {
            return fCaller.callOnDelegate(delegate, args);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            return defaultInvocation.call();
        } catch (InvocationTargetException ite) {
            return handle(ite);
        }
    }

    public void runOnDelegate(final DefaultMethodInvocation defaultInvocation, final Object delegate,
                              final Object... args) throws ConfigurationManagementException {
        try {
            fCaller.runOnDelegate(delegate, args);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            defaultInvocation.call();
        } catch (InvocationTargetException ite) {
            handle(ite);
        }
    }

    public void runOnDelegate(final Object delegate, final Object... args) throws ConfigurationManagementException {
        try {
            fCaller.runOnDelegate(delegate, args);
        } catch (NoSuchMethodException nsme) {
            handle(nsme);
        } catch (IllegalAccessException iae) {
            handle(iae);
        } catch (InvocationTargetException ite) {
            handle(ite);
        }
    }

    /**
     * Always throws, so the declared Object return only lets callers write return handle(...).
     */
    private static Object handle(final NoSuchMethodException nsme) {
        // Don't assume backwards compatibility.
        throw new RuntimeException(nsme);
    }

    private static Object handle(final IllegalAccessException iae) {
        // Don't assume backwards compatibility.
        throw new RuntimeException(iae);
    }

    /**
     * A ConfigurationManagementException from the delegate is rethrown unchanged; any other thrown
     * cause, checked or unchecked, is wrapped in a new one built from the invocation exception.
     */
    private static Object handle(final InvocationTargetException ite) throws ConfigurationManagementException {
        final Throwable underlyingException = ite.getTargetException();

        if (underlyingException instanceof ConfigurationManagementException) {
            throw (ConfigurationManagementException) underlyingException;
        }
        throw new ConfigurationManagementException(ite);
    }
}
