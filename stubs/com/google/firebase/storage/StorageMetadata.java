// Stands in for Firebase Storage's StorageMetadata (com.google.firebase.storage).
package com.google.firebase.storage;

/**
 * What is known about a stored file: when it last changed.
 */
public class StorageMetadata {
    private final long updatedTimeMillis;

    StorageMetadata(long updatedTimeMillis) {
        this.updatedTimeMillis = updatedTimeMillis;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }
}
