/*
 * Stand-in for the unavailable Firebase Realtime Database (com.google.firebase:firebase-database),
 * written for this project: one JSON-like tree kept in this process instead of a server. Values
 * are nested maps (lists by position keys "0", "1", ...), Strings, Longs, Doubles and Booleans;
 * value listeners hear the current value and each later change on the main thread, as Firebase's do.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Firebase's child order: integer keys first, by value, then the others as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = index(a), y = index(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase _instance;

    private Object _root;
    private final List<Listening> _listening = new ArrayList<>();

    private static class Listening {
        final String path;
        final ValueEventListener listener;
        final boolean once;

        Listening(String path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (_instance == null) _instance = new FirebaseDatabase();
        return _instance;
    }

    /** Starts an empty tree with no listeners, as a fresh server would be (for tests). */
    public static synchronized void reset() {
        _instance = null;
    }

    /** The tree lives only in this process, so there is no disk cache to turn on or off. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join("", path));
    }

    synchronized Object read(String path) {
        Object node = _root;
        for (String key : segments(path))
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    synchronized void write(final DatabaseReference ref, Object value, final DatabaseReference.CompletionListener done) {
        Object data = toData(value, System.currentTimeMillis());
        Map<Listening, Object> before = new LinkedHashMap<>();
        for (Listening l : _listening)
            if (related(l.path, ref._path)) before.put(l, read(l.path));
        _root = put(_root, segments(ref._path), 0, data);
        for (Map.Entry<Listening, Object> e : before.entrySet()) {
            Object now = read(e.getKey().path);
            if (!Objects.equals(e.getValue(), now)) deliver(e.getKey(), now);
        }
        if (done != null) post(new Runnable() {
            @Override
            public void run() {
                done.onComplete(null, ref);
            }
        });
    }

    synchronized void listen(String path, ValueEventListener listener, boolean once) {
        Listening l = new Listening(path, listener, once);
        _listening.add(l);
        deliver(l, read(path));
    }

    synchronized void stopListening(String path, ValueEventListener listener) {
        for (Listening l : _listening)
            if (l.path.equals(path) && l.listener == listener) {
                _listening.remove(l);
                return;
            }
    }

    private void deliver(final Listening l, final Object value) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!_listening.contains(l)) return;
                    if (l.once) _listening.remove(l);
                }
                l.listener.onDataChange(new DataSnapshot(FirebaseDatabase.this, l.path, value));
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    /** Copies the maps along the path only, so a snapshot already handed out never changes. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object data) {
        if (i == keys.length) return data;
        TreeMap<String, Object> map = node instanceof Map
                ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<String, Object>(KEY_ORDER);
        Object child = put(map.get(keys[i]), keys, i + 1, data);
        if (child == null) map.remove(keys[i]);
        else map.put(keys[i], child);
        return map.isEmpty() ? null : map;
    }

    /** What Firebase stores for a value: maps for objects and lists, Long or Double for numbers. */
    private static Object toData(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> fields = new LinkedHashMap<>();
        if (value instanceof Map) {
            if (value.equals(ServerValue.TIMESTAMP)) return now;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                fields.put(String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) fields.put(String.valueOf(fields.size()), item);
        } else if (value.getClass().isArray()) {
            // Arrays are stored here as position-keyed maps like lists, unlike Firebase's own
            // mapper, which refuses arrays with an exception and asks for Lists.
            for (int i = 0; i < Array.getLength(value); i++) fields.put(String.valueOf(i), Array.get(value, i));
        } else {
            try {
                // Fields and getters are read without regard to annotations, so @Exclude and
                // @PropertyName have no effect in this stub, unlike Firebase, where they drop or
                // rename a property.
                for (Field f : value.getClass().getFields())
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0)
                        fields.put(f.getName(), f.get(value));
                for (Method m : value.getClass().getMethods()) {
                    String name = m.getName();
                    int p = name.startsWith("get") ? 3
                            : name.startsWith("is") && m.getReturnType() == boolean.class ? 2 : 0;
                    if (p > 0 && name.length() > p && m.getParameterTypes().length == 0
                            && !Modifier.isStatic(m.getModifiers()) && m.getDeclaringClass() != Object.class)
                        fields.put(Character.toLowerCase(name.charAt(p)) + name.substring(p + 1), m.invoke(value));
                }
            } catch (ReflectiveOperationException e) {
                // Firebase reports a value it cannot map with DatabaseException; this stub throws
                // IllegalArgumentException instead.
                throw new IllegalArgumentException("Can't store " + value.getClass().getName(), e);
            }
        }
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object child = toData(e.getValue(), now);
            if (child != null) node.put(e.getKey(), child);
        }
        return node.isEmpty() ? null : node;
    }

    private static Integer index(String key) {
        if (key.isEmpty() || key.length() > 10 || (key.length() > 1 && key.charAt(0) == '0')) return null;
        for (int i = 0; i < key.length(); i++) if (!Character.isDigit(key.charAt(i))) return null;
        long v = Long.parseLong(key);
        return v <= Integer.MAX_VALUE ? (int) v : null;
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static String join(String base, String path) {
        StringBuilder b = new StringBuilder(base);
        for (String key : path.split("/"))
            if (!key.isEmpty()) b.append(b.length() == 0 ? "" : "/").append(key);
        return b.toString();
    }
}
