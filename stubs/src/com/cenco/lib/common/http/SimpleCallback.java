// Stand-in for the com.cenco.lib.common library (not served by any registry): only the members this app calls.
package com.cenco.lib.common.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Result callback for HttpUtil; every method runs on the main thread. */
public abstract class SimpleCallback<T> {

    /** The T of the concrete subclass, read from its generic superclass. */
    final Type type = resolveType(getClass());

    public abstract void onSuccess(T result);

    public abstract void onError(String reason);

    /** Called before the request is sent. */
    protected void onStart() {
    }

    /** Called after onSuccess or onError. */
    protected void onFinish() {
    }

    private static Type resolveType(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) superType;
                if (SimpleCallback.class.isAssignableFrom((Class<?>) p.getRawType())) {
                    return p.getActualTypeArguments()[0];
                }
            }
        }
        return String.class;
    }
}
