// Stands in for Firebase Firestore (com.google.firebase.firestore, not served by any registry):
// an in-process document store that lives for the run.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The database: documents by collection path ("app/c_v1/u/<user>/phf"), and the snapshot
 * listeners, which get the matching documents again after every write to their collection.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Query.Registration> listeners = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * Closes this instance: its documents and listeners are dropped, and getInstance() gives a
     * new, empty one.
     */
    public void terminate() {
        // Returns nothing, where Firestore's terminate() returns a Task<Void> that completes on
        // shutdown.
        synchronized (FirebaseFirestore.class) {
            if (instance == this) {
                instance = null;
            }
        }
        synchronized (this) {
            listeners.clear();
        }
    }

    synchronized Map<String, Object> read(String collectionPath, String id) {
        Map<String, Map<String, Object>> docs = collections.get(collectionPath);
        Map<String, Object> data = docs == null ? null : docs.get(id);
        return data == null ? null : new HashMap<>(data);
    }

    synchronized List<DocumentSnapshot> query(String collectionPath, Map<String, Object> filters) {
        List<DocumentSnapshot> result = new ArrayList<>();
        Map<String, Map<String, Object>> docs = collections.get(collectionPath);
        if (docs != null) {
            for (Map.Entry<String, Map<String, Object>> doc : docs.entrySet()) {
                boolean matches = true;
                for (Map.Entry<String, Object> filter : filters.entrySet()) {
                    Object value = doc.getValue().get(filter.getKey());
                    // Uses equals(), so 1L never matches 1.0, though Firestore treats equal int
                    // and double values as equal.
                    if (!doc.getValue().containsKey(filter.getKey()) || (value == null ? filter.getValue() != null : !value.equals(filter.getValue()))) {
                        matches = false;
                    }
                }
                if (matches) {
                    result.add(new DocumentSnapshot(doc.getKey(), new HashMap<>(doc.getValue())));
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    void write(String collectionPath, String id, Map<String, Object> data, boolean merge) {
        List<Query.Registration> toNotify = new ArrayList<>();
        synchronized (this) {
            Map<String, Map<String, Object>> docs = collections.get(collectionPath);
            if (docs == null) {
                docs = new LinkedHashMap<>();
                collections.put(collectionPath, docs);
            }
            // A shallow merge: a nested map replaces the stored one whole, while Firestore merges
            // nested fields too.
            Map<String, Object> doc = merge && docs.containsKey(id) ? docs.get(id) : new HashMap<>();
            doc.putAll((Map<String, Object>) normalize(data));
            docs.put(id, doc);
            for (Query.Registration registration : listeners) {
                // Notifies even when the written document misses the query's filters; Firestore
                // raises events only when results change.
                if (registration.query.collectionPath.equals(collectionPath)) {
                    toNotify.add(registration);
                }
            }
        }
        for (Query.Registration registration : toNotify) {
            registration.fire();
        }
    }

    synchronized void addListener(Query.Registration registration) {
        listeners.add(registration);
    }

    synchronized void removeListener(Query.Registration registration) {
        listeners.remove(registration);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Stores numbers the way the server gives them back: whole numbers as Long, others as Double. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Float) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                copy.put(e.getKey(), normalize(e.getValue()));
            }
            return copy;
        } else if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                copy.add(normalize(item));
            }
            return copy;
        }
        return value;
    }
}
