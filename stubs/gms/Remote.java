// Part of the stand-in for Google Play services' map renderer (see PlayServices.java). The
// play-services-maps library reaches the renderer through binder interfaces (IGoogleMapDelegate,
// the marker and polyline delegates ...). Each stand-in object implements one of them as a
// java.lang.reflect.Proxy that hands every call to call(method, args), by the interface's own
// method names (for 19.0.0's obfuscated ones the public method that calls it is noted beside).
// A method the stand-in does not provide fails at once with UnsupportedOperationException.
package stubs.gms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

abstract class Remote implements InvocationHandler {
    /** What call() returns for a method that the stand-in does not provide. */
    static final Object NONE = new Object();
    /** The interface's instance, handed to the library. */
    final Object self;

    Remote(Class<?> type) {
        self = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
    }

    abstract Object call(Method m, Object[] a);

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "asBinder": return null;
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            default: break;
        }
        Object result = call(method, args == null ? new Object[0] : args);
        if (result == NONE) {
            throw new UnsupportedOperationException("the Play services stand-in does not provide "
                    + method.getDeclaringClass().getName() + "." + method.getName());
        }
        return result;
    }

    /** Calls the method of that name on a listener that the library handed over as the given interface. */
    static Object fire(Object listener, Class<?> type, String name, Object... args) {
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            try {
                return m.invoke(listener, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no " + name);
    }
}
