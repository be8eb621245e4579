// Stands in for Firebase Storage's StorageException (com.google.firebase.storage).
package com.google.firebase.storage;

/**
 * A failed storage operation, such as a path with no file.
 */
public class StorageException extends Exception {

    public StorageException(String message) {
        super(message);
    }
}
