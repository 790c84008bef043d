// Stand-in for com.google.firebase.database.DatabaseReference: a location in the in-memory tree,
// read and written through the legacy client stand-in (com.firebase.client.Firebase).
package com.google.firebase.database;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DatabaseReference {
    private final Firebase ref;

    DatabaseReference(Firebase ref) {
        this.ref = ref;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(ref.child(path));
    }

    /**
     * Returns nothing here, where the real setValue and removeValue each return a Task<Void> for
     * completion.
     */
    public void setValue(Object value) {
        ref.setValue(value);
    }

    public void removeValue() {
        ref.removeValue();
    }

    public Task<DataSnapshot> get() {
        TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.firebase.client.DataSnapshot dataSnapshot) {
                source.setResult(new DataSnapshot(dataSnapshot.getValue()));
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                source.setException(new Exception("cancelled"));
            }
        });
        return source.getTask();
    }
}
