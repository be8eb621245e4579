// Stands in for Firebase Firestore's DocumentSnapshot (com.google.firebase.firestore).
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/**
 * A document's fields as they were when it was read; no data when the document does not exist.
 */
public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }

    public boolean contains(String field) {
        return data != null && data.containsKey(field);
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }
}
