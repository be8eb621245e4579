// Stands in for Firebase Firestore's EventListener (com.google.firebase.firestore).
package com.google.firebase.firestore;

/**
 * Receives each snapshot of a listened query, or the error that stopped it.
 */
public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
