// Stand-in for the legacy Firebase client's FirebaseError (com.firebase.client); the in-memory
// tree never fails, so none is ever made.
package com.firebase.client;

public class FirebaseError {
}
