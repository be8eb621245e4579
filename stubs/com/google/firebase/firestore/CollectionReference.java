// Stands in for Firebase Firestore's CollectionReference (com.google.firebase.firestore).
package com.google.firebase.firestore;

/**
 * A collection in the in-process store; as a Query it matches all its documents.
 */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, collectionPath, documentPath);
    }
}
