/*
 * Stand-in for Firebase's DataSnapshot (com.google.firebase:firebase-database is unavailable),
 * written for this project: the value at one path of the in-process tree, as it was when read.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final FirebaseDatabase _database;
    private final String _path;
    private final Object _value;

    DataSnapshot(FirebaseDatabase database, String path, Object value) {
        _database = database;
        _path = path;
        _value = value;
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return _path.isEmpty() ? null : _path.substring(_path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(_database, _path);
    }

    /** The children in Firebase's order: integer keys by value first, then the others as text. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (_value instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) _value).entrySet())
                children.add(new DataSnapshot(_database, FirebaseDatabase.join(_path, (String) e.getKey()), e.getValue()));
        return children;
    }

    /**
     * The value as String, Boolean, Integer, Long, Float or Double (numbers convert between those
     * types as in Firebase), or as Object: a Map, or a List where the keys are "0".."n-1".
     */
    public <T> T getValue(Class<T> type) {
        Object v = _value;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == Integer.class) v = n.intValue();
            else if (type == Long.class) v = n.longValue();
            else if (type == Float.class) v = n.floatValue();
            else if (type == Double.class) v = n.doubleValue();
        }
        return type.cast(raw(v));
    }

    private static Object raw(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> map = new HashMap<>();
        List<Object> list = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            Object child = raw(e.getValue());
            map.put((String) e.getKey(), child);
            if (e.getKey().equals(String.valueOf(list.size()))) list.add(child);
        }
        return list.size() == map.size() ? list : map;
    }
}
