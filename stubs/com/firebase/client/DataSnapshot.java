// Stand-in for the legacy Firebase client's DataSnapshot (com.firebase.client): an immutable value
// read from the in-memory tree of the Firebase stand-in.
package com.firebase.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return MAPPER.convertValue(value, valueType);
    }

    public DataSnapshot child(String path) {
        List<String> keys = Firebase.split(path);
        return new DataSnapshot(keys.get(keys.size() - 1), Firebase.valueAt(value, keys));
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    /**
     * Children come in the order they were written, not sorted by key as in the real client.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
