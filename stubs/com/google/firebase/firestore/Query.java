// Stands in for Firebase Firestore's Query (com.google.firebase.firestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The documents of one collection whose fields equal the given values. Snapshot listeners get
 * the result on the main thread when they are added and again after each write to the collection.
 */
public class Query {
    final FirebaseFirestore db;
    final String collectionPath;
    private final Map<String, Object> filters;

    Query(FirebaseFirestore db, String collectionPath) {
        this(db, collectionPath, new LinkedHashMap<>());
    }

    private Query(FirebaseFirestore db, String collectionPath, Map<String, Object> filters) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new LinkedHashMap<>(filters);
        more.put(field, FirebaseFirestore.normalize(value));
        return new Query(db, collectionPath, more);
    }

    /**
     * Completes at once from memory; Firestore's get() finishes asynchronously.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(this, listener);
        db.addListener(registration);
        registration.fire();
        return registration;
    }

    QuerySnapshot snapshot() {
        return new QuerySnapshot(db.query(collectionPath, filters));
    }

    static class Registration implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        private boolean removed;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        void fire() {
            FirebaseFirestore.post(() -> {
                if (!removed) {
                    // The error is always null; Firestore passes an exception when, for example,
                    // access is denied.
                    listener.onEvent(query.snapshot(), null);
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            query.db.removeListener(this);
        }
    }
}
