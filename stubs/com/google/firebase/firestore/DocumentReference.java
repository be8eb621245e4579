// Stands in for Firebase Firestore's DocumentReference (com.google.firebase.firestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/**
 * A document in the in-process store: read it, write it whole or merged, or go down to one of
 * its subcollections.
 */
public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collectionPath, String id) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, this.collectionPath + "/" + id + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, db.read(collectionPath, id)));
    }

    /** Replaces the document with data, a Map of field names to values. */
    public Task<Void> set(Object data) {
        return set(data, null);
    }

    /** With SetOptions.merge() only the given fields change; the others stay. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data, SetOptions options) {
        if (!(data instanceof Map)) {
            return Tasks.forException(new IllegalArgumentException("data must be a Map"));
        }
        db.write(collectionPath, id, (Map<String, Object>) data, options != null && options.merge);
        return Tasks.forResult(null);
    }
}
