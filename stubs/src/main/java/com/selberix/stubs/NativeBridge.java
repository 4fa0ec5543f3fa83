/*
 * Stand-in for the database's native libraries, Java side: native/standin.c binds every native method of the
 * library's classes to dispatch(), which runs its handler: the static method of the same name in the nested
 * class named after the native's class (GlobalsNatives.NodeReferenceJNI ...), whose parameters are the
 * native's object (its Class when static), then the native's parameters; the library's own types are Object
 * there, as the stand-ins are built before the library.
 */
package com.selberix.stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeBridge {
    private static final String[] CLASSES = {
        "com.selberix.globals.internal.GlobalsConnectionJNI",
        "com.selberix.globals.internal.NodeReferenceJNI",
        "com.selberix.globals.internal.PrivateNodeReferenceJNI",
        "com.selberix.globals.internal.ValueListJNI",
        "com.selberix.globals.internal.isc.NodeReferenceJNIInternal",
        "com.selberix.globals.internal.isc.QueryJNI",
        "com.selberix.internal.lcbjni.LCBJNIDatabaseConnection",
        "com.selberix.internal.lcbjni.LCBJNIDynamicObject",
        "com.selberix.internal.lcbjni.LCBJNIInputStream",
        "com.selberix.internal.lcbjni.LCBJNIOutputStream",
        "com.selberix.internal.lcbjni.LCBJNISocket",
        "com.selberix.mds.jni.MDSClassJNI",
        "com.selberix.mds.jni.MDSListJNI",
        "com.selberix.mds.jni.MDSNodeReferenceJNI",
        "com.selberix.mds.jni.MDSQueryJNI",
        "com.selberix.mds.jni.MDSSessionJNI",
        "com.selberix.mds.jni.MDSSubscriptAndValueJNI",
        "com.selberix.mds.jni.MDSSubscriptJNI",
        "com.selberix.mds.jni.MDSUtilsJNI",
        "com.selberix.mds.jni.MDSValueJNI",
    };

    private static final String[] HANDLERS = {
        "com.selberix.stubs.GlobalsNatives",
        "com.selberix.stubs.MDSNatives",
        "com.selberix.stubs.ObjectStoreNatives",
        "com.selberix.stubs.XDONatives",
    };

    /** A native that has no handler of its own class runs the one of the class it mirrors. */
    private static final Map<String, String> ALIASES = Map.of(
        "MDSSessionJNI", "GlobalsConnectionJNI",
        "MDSNodeReferenceJNI", "NodeReferenceJNI",
        "MDSListJNI", "ValueListJNI",
        "MDSUtilsJNI", "MDSSessionJNI");

    private static final Map<Method, Method> handlers = new ConcurrentHashMap<Method, Method>();

    /** The library class whose native this thread runs. */
    private static final ThreadLocal<Class<?>> caller = new ThreadLocal<Class<?>>();

    /** Whether the native this thread runs is one of MDS, whose errors are MDSException. */
    static boolean mds() {
        return caller.get() != null && caller.get().getName().startsWith("com.selberix.mds.");
    }

    /** For each native method: the Method, its class, its name, its JNI signature and its type codes. */
    public static Object[] natives() {
        List<Object> result = new ArrayList<Object>();
        ClassLoader loader = NativeBridge.class.getClassLoader();
        for (String name : CLASSES) {
            Class<?> c;
            try {
                c = Class.forName(name, false, loader);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Method m : c.getDeclaredMethods()) {
                if (!Modifier.isNative(m.getModifiers()))
                    continue;
                StringBuilder signature = new StringBuilder("(");
                StringBuilder codes = new StringBuilder().append(code(m.getReturnType()));
                for (Class<?> p : m.getParameterTypes()) {
                    signature.append(descriptor(p));
                    codes.append(code(p));
                }
                signature.append(')').append(descriptor(m.getReturnType()));
                result.add(m);
                result.add(c);
                result.add(m.getName());
                result.add(signature.toString());
                result.add(codes.toString());
            }
        }
        return result.toArray();
    }

    private static char code(Class<?> c) {
        return c.isPrimitive() ? descriptor(c).charAt(0) : 'L';
    }

    private static String descriptor(Class<?> c) {
        if (c == void.class) return "V";
        if (c == boolean.class) return "Z";
        if (c == byte.class) return "B";
        if (c == char.class) return "C";
        if (c == short.class) return "S";
        if (c == int.class) return "I";
        if (c == long.class) return "J";
        if (c == float.class) return "F";
        if (c == double.class) return "D";
        if (c.isArray()) return c.getName().replace('.', '/');
        return "L" + c.getName().replace('.', '/') + ";";
    }

    public static Object dispatch(Method method, Object self, Object[] args) throws Throwable {
        Method handler = handlers.get(method);
        if (handler == null) {
            handler = find(method);
            handlers.put(method, handler);
        }
        Object[] all = new Object[args.length + 1];
        all[0] = self;
        System.arraycopy(args, 0, all, 1, args.length);
        Class<?> outer = caller.get();
        caller.set(method.getDeclaringClass());
        try {
            return handler.invoke(null, all);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            caller.set(outer);
        }
    }

    private static Method find(Method method) {
        Class<?>[] params = new Class<?>[method.getParameterCount() + 1];
        params[0] = Modifier.isStatic(method.getModifiers()) ? Class.class : Object.class;
        for (int i = 0; i < method.getParameterCount(); i++) {
            Class<?> p = method.getParameterTypes()[i];
            params[i + 1] = p.isPrimitive() || p.getName().startsWith("java.") || p.getName().startsWith("[") ? p : Object.class;
        }
        String owner = method.getDeclaringClass().getSimpleName();
        for (String type : new String[]{owner, ALIASES.get(owner)}) {
            for (String name : HANDLERS) {
                try {
                    return Class.forName(name + "$" + type).getMethod(method.getName(), params);
                } catch (ClassNotFoundException | NoSuchMethodException e) {
                    // try the next handler class
                }
            }
        }
        throw new UnsatisfiedLinkError("The database stand-in has no " + method);
    }
}
