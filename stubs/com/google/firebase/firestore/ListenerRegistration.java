// Stands in for Firebase Firestore's ListenerRegistration (com.google.firebase.firestore).
package com.google.firebase.firestore;

/**
 * A snapshot listener that was added; remove() stops it.
 */
public interface ListenerRegistration {
    void remove();
}
