// Stands in for Firebase Firestore's FirebaseFirestoreException (com.google.firebase.firestore).
package com.google.firebase.firestore;

/**
 * A failed Firestore operation.
 */
public class FirebaseFirestoreException extends Exception {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
