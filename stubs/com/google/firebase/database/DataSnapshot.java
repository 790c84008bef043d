// Stand-in for com.google.firebase.database.DataSnapshot: the value read by DatabaseReference.get().
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
