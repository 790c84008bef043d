// Stand-in for the legacy Firebase client (com.firebase.client.Firebase): one in-memory tree per
// database host, shared with the com.google.firebase.database stand-in; callbacks on the main looper.
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Firebase {

    public interface CompletionListener {
        void onComplete(FirebaseError firebaseError, Firebase firebase);
    }

    private static class Registration {
        final Firebase ref;
        final ValueEventListener listener;
        final boolean once;

        Registration(Firebase ref, ValueEventListener listener, boolean once) {
            this.ref = ref;
            this.listener = listener;
            this.once = once;
        }
    }

    private static Object data;
    private static final List<Registration> registrations = new ArrayList<>();
    private static long pushCount;

    private final List<String> keys;

    public Firebase(String url) {
        this(split(url.substring(url.indexOf("://") + 3)));
    }

    private Firebase(List<String> keys) {
        this.keys = keys;
    }

    /**
     * Does nothing here, while the real client needs this call before any other use.
     */
    public static void setAndroidContext(Context context) {
    }

    /** A fresh, empty database with no listeners, as a new server would be; for tests. */
    public static void clearForTest() {
        data = null;
        registrations.clear();
    }

    public Firebase child(String path) {
        List<String> childKeys = new ArrayList<>(keys);
        childKeys.addAll(split(path));
        return new Firebase(childKeys);
    }

    /**
     * Keys here are a dash followed by the time and a counter in base 36, not the 20-character
     * push IDs of the real client.
     */
    public Firebase push() {
        return child("-" + Long.toString(System.currentTimeMillis(), 36) + Long.toString(pushCount++, 36));
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        update(Collections.singletonMap("", value), listener);
    }

    public void updateChildren(Map<String, Object> children) {
        update(children, null);
    }

    public void removeValue() {
        setValue(null, null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(register(listener, true), valueAt(data, keys));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        deliver(register(listener, false), valueAt(data, keys));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.ref.keys.equals(keys));
    }

    private Registration register(ValueEventListener listener, boolean once) {
        Registration registration = new Registration(this, listener, once);
        registrations.add(registration);
        return registration;
    }

    private void update(Map<String, Object> children, CompletionListener listener) {
        Object before = data;
        for (Map.Entry<String, Object> e : children.entrySet()) {
            data = put(data, child(e.getKey()).keys, 0, normalize(e.getValue()));
        }
        for (Registration r : registrations) {
            Object value = valueAt(data, r.ref.keys);
            if (!r.once && !Objects.equals(valueAt(before, r.ref.keys), value)) {
                deliver(r, value);
            }
        }
        // Every write succeeds here without security rules or a server round trip, so the
        // completion is posted at once with a null error, while the real client reports the
        // server's answer.
        if (listener != null) {
            post(() -> listener.onComplete(null, this));
        }
    }

    private static void deliver(Registration r, Object value) {
        List<String> keys = r.ref.keys;
        DataSnapshot snapshot = new DataSnapshot(keys.size() > 1 ? keys.get(keys.size() - 1) : null, value);
        post(() -> {
            if (r.once ? registrations.remove(r) : registrations.contains(r)) {
                r.listener.onDataChange(snapshot);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // Copies the maps along the path, so values handed to snapshots never change.
    private static Object put(Object node, List<String> keys, int i, Object value) {
        if (i == keys.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? new LinkedHashMap<>((Map<String, Object>) node) : new LinkedHashMap<>();
        Object child = put(map.get(keys.get(i)), keys, i + 1, value);
        if (child == null) {
            map.remove(keys.get(i));
        } else {
            map.put(keys.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return System.currentTimeMillis();
            }
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) {
                    result.put(String.valueOf(e.getKey()), child);
                }
            }
            return result.isEmpty() ? null : result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) value) {
                result.add(normalize(item));
            }
            return result;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == (long) d ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value;
    }

    static Object valueAt(Object node, List<String> keys) {
        for (String key : keys) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }
}
