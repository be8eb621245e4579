// Stands in for Firebase Firestore's QuerySnapshot (com.google.firebase.firestore).
package com.google.firebase.firestore;

import java.util.List;

/**
 * The documents a query matched when it ran.
 */
public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
