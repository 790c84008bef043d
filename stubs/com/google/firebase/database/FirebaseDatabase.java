// Stand-in for com.google.firebase.database.FirebaseDatabase: references into the in-memory tree
// of the legacy client stand-in (com.firebase.client.Firebase), keyed by the database URL.
package com.google.firebase.database;

import com.firebase.client.Firebase;
import com.google.firebase.FirebaseApp;

public class FirebaseDatabase {
    private static final String DEFAULT_URL = "https://default-database.example";

    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    public static FirebaseDatabase getInstance() {
        try {
            return getInstance(FirebaseApp.getInstance());
        } catch (IllegalStateException e) {
            return new FirebaseDatabase(DEFAULT_URL);
        }
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        // A new object on each call, not one shared instance per app.
        return new FirebaseDatabase(app.getOptions().getDatabaseUrl());
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new Firebase(url));
    }

    public DatabaseReference getReferenceFromUrl(String url) {
        return new DatabaseReference(new Firebase(url));
    }
}
