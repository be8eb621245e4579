// Stands in for Firebase Storage's FileDownloadTask (com.google.firebase.storage); getFile
// returns a plain Task of its TaskSnapshot.
package com.google.firebase.storage;

/**
 * A download of a stored file into a local one.
 */
public class FileDownloadTask {

    /** A finished download. */
    public static class TaskSnapshot {
    }
}
