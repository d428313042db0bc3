/*
 * Stand-in for AndroidEventBus (org.simple.eventbus), which no reachable registry serves: a small
 * working replacement with the members this app calls. An event reaches the registered methods
 * annotated with @Subscriber whose tag equals the posted tag and whose parameter type takes the
 * event (an Integer reaches an int parameter); sticky events also reach later registerSticky calls.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventBus {
    public static final String DEFAULT_TAG = "default_tag";
    private static final EventBus DEFAULT = new EventBus();

    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    private final List<Object[]> stickies = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (subscribers.containsKey(subscriber)) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscriber.class) && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        subscribers.put(subscriber, methods);
    }

    public void registerSticky(Object subscriber) {
        register(subscriber);
        List<Object[]> copy;
        synchronized (this) {
            copy = new ArrayList<>(stickies);
        }
        for (Object[] sticky : copy) {
            deliver(subscriber, sticky[0], (String) sticky[1]);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event, String tag) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers.keySet());
        }
        for (Object subscriber : targets) {
            deliver(subscriber, event, tag);
        }
    }

    public void postSticky(Object event) {
        postSticky(event, DEFAULT_TAG);
    }

    public void postSticky(Object event, String tag) {
        synchronized (this) {
            stickies.add(new Object[]{event, tag});
        }
        post(event, tag);
    }

    public void removeStickyEvent(Class<?> eventClass) {
        removeStickyEvent(eventClass, DEFAULT_TAG);
    }

    public synchronized void removeStickyEvent(Class<?> eventClass, String tag) {
        stickies.removeIf(s -> s[0] != null && eventClass.isInstance(s[0]) && tag.equals(s[1]));
    }

    private void deliver(final Object subscriber, final Object event, String tag) {
        List<Method> methods;
        synchronized (this) {
            methods = subscribers.get(subscriber);
        }
        if (methods == null || event == null) {
            return;
        }
        for (final Method m : methods) {
            Subscriber s = m.getAnnotation(Subscriber.class);
            if (!s.tag().equals(tag) || !box(m.getParameterTypes()[0]).isInstance(event)) {
                continue;
            }
            Runnable call = () -> invoke(subscriber, m, event);
            if (s.mode() == ThreadMode.POST) {
                call.run();
            } else {
                new Handler(Looper.getMainLooper()).post(call);
            }
        }
    }

    private void invoke(Object subscriber, Method m, Object event) {
        synchronized (this) {
            if (!subscribers.containsKey(subscriber)) {
                return;
            }
        }
        try {
            m.invoke(subscriber, event);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Character.class;
    }
}
