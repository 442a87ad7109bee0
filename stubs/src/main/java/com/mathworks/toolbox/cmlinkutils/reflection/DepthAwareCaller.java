// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Invokes, on a delegate, the method named like the one found on the stack at a given depth above
// whoever called this caller (depth 0: that caller itself); overloads are chosen by the arguments' runtime types.
package com.mathworks.toolbox.cmlinkutils.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public class DepthAwareCaller implements Caller {
    private static final StackWalker sStackWalker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private final int fDepth;

    public DepthAwareCaller(int depth) {
        fDepth = depth;
    }

    @Override
    public Object callOnDelegate(Object delegate, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invoke(callingMethod(), delegate, args);
    }

    @Override
    public void runOnDelegate(Object delegate, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        invoke(callingMethod(), delegate, args);
    }

    private StackWalker.StackFrame callingMethod() throws NoSuchMethodException {
        Optional<StackWalker.StackFrame> frame = sStackWalker.walk(frames -> frames
                .dropWhile(f -> Caller.class.isAssignableFrom(f.getDeclaringClass()))
                .skip(fDepth)
                .findFirst());
        if (!frame.isPresent()) {
            throw new NoSuchMethodException("The stack is not " + fDepth + " frames deeper than the caller");
        }
        return frame.get();
    }

    private static Object invoke(StackWalker.StackFrame frame, Object delegate, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Object[] arguments = args == null ? new Object[]{null} : args;
        Method method = choose(frame, delegate.getClass(), arguments);
        Object[] actual = method.isVarArgs() && !fitsDirectly(method.getParameterTypes(), arguments)
                ? packVarArgs(method.getParameterTypes(), arguments)
                : arguments;
        return accessible(method).invoke(delegate, actual);
    }

    private static Method choose(StackWalker.StackFrame frame, Class<?> type, Object[] args)
            throws NoSuchMethodException {
        String name = frame.getMethodName();
        List<Method> candidates = new ArrayList<Method>();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && !method.isBridge() && accepts(method, args)) {
                candidates.add(method);
            }
        }
        if (candidates.isEmpty()) {
            throw new NoSuchMethodException(type.getName() + "." + name + describe(args));
        }
        List<Method> best = mostSpecific(candidates);
        if (best.size() > 1) {
            // Arguments that are null fit several overloads: prefer the one whose parameter types
            // are named like those of the calling method, then a stable order.
            Class<?>[] callerTypes = frame.getMethodType().parameterArray();
            best.sort(Comparator.comparing((Method m) -> !sameSimpleNames(m.getParameterTypes(), callerTypes))
                    .thenComparing(Method::toString));
        }
        return best.get(0);
    }

    private static boolean accepts(Method method, Object[] args) {
        Class<?>[] parameters = method.getParameterTypes();
        if (fitsDirectly(parameters, args)) {
            return true;
        }
        if (!method.isVarArgs() || args.length < parameters.length - 1) {
            return false;
        }
        Class<?> element = parameters[parameters.length - 1].getComponentType();
        for (int i = 0; i < args.length; i++) {
            Class<?> parameter = i < parameters.length - 1 ? parameters[i] : element;
            if (!fits(parameter, args[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean fitsDirectly(Class<?>[] parameters, Object[] args) {
        if (parameters.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            if (!fits(parameters[i], args[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean fits(Class<?> parameter, Object arg) {
        if (arg == null) {
            return !parameter.isPrimitive();
        }
        return box(parameter).isInstance(arg);
    }

    private static Object[] packVarArgs(Class<?>[] parameters, Object[] args) {
        int fixed = parameters.length - 1;
        Object[] packed = new Object[parameters.length];
        System.arraycopy(args, 0, packed, 0, fixed);
        Class<?> element = parameters[fixed].getComponentType();
        Object rest = java.lang.reflect.Array.newInstance(element, args.length - fixed);
        for (int i = fixed; i < args.length; i++) {
            java.lang.reflect.Array.set(rest, i - fixed, args[i]);
        }
        packed[fixed] = rest;
        return packed;
    }

    // The candidates no other candidate is strictly more specific than.
    private static List<Method> mostSpecific(List<Method> candidates) {
        List<Method> best = new ArrayList<Method>();
        for (Method method : candidates) {
            boolean beaten = false;
            for (Method other : candidates) {
                if (other != method && moreSpecific(other, method) && !moreSpecific(method, other)) {
                    beaten = true;
                    break;
                }
            }
            if (!beaten && !containsSameSignature(best, method)) {
                best.add(method);
            }
        }
        return best;
    }

    private static boolean moreSpecific(Method a, Method b) {
        Class<?>[] pa = a.getParameterTypes();
        Class<?>[] pb = b.getParameterTypes();
        if (pa.length != pb.length) {
            return !a.isVarArgs() && b.isVarArgs();
        }
        for (int i = 0; i < pa.length; i++) {
            if (!box(pb[i]).isAssignableFrom(box(pa[i]))) {
                return false;
            }
        }
        return true;
    }

    private static boolean containsSameSignature(List<Method> methods, Method method) {
        for (Method other : methods) {
            if (Arrays.equals(other.getParameterTypes(), method.getParameterTypes())) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameSimpleNames(Class<?>[] a, Class<?>[] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!a[i].getSimpleName().equals(b[i].getSimpleName())) {
                return false;
            }
        }
        return true;
    }

    // A public method of a class that is not public is reached through a public type that declares it.
    private static Method accessible(Method method) throws IllegalAccessException {
        if (Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
            return method;
        }
        Method declared = findPublicDeclaration(method.getDeclaringClass(), method);
        if (declared != null) {
            return declared;
        }
        try {
            method.setAccessible(true);
        } catch (RuntimeException exception) {
            IllegalAccessException failure = new IllegalAccessException("Cannot access " + method);
            failure.initCause(exception);
            throw failure;
        }
        return method;
    }

    private static Method findPublicDeclaration(Class<?> type, Method method) {
        if (type == null) {
            return null;
        }
        if (Modifier.isPublic(type.getModifiers())) {
            try {
                return type.getMethod(method.getName(), method.getParameterTypes());
            } catch (NoSuchMethodException exception) {
                // Not declared here; look further up.
            }
        }
        for (Class<?> parent : type.getInterfaces()) {
            Method found = findPublicDeclaration(parent, method);
            if (found != null) {
                return found;
            }
        }
        return findPublicDeclaration(type.getSuperclass(), method);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == char.class) {
            return Character.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == short.class) {
            return Short.class;
        }
        return Void.class;
    }

    private static String describe(Object[] args) {
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < args.length; i++) {
            builder.append(i == 0 ? "" : ", ").append(args[i] == null ? "null" : args[i].getClass().getName());
        }
        return builder.append(")").toString();
    }
}
