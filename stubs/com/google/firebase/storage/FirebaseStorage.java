// Stands in for Firebase Storage (com.google.firebase.storage, not served by any registry): each
// bucket is a folder shipped with the stand-in, files/<bucket>/ beside this class.
package com.google.firebase.storage;

/**
 * One bucket, named by its gs:// address.
 */
public class FirebaseStorage {
    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(url.replaceFirst("^gs://", "").replaceAll("/+$", ""));
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }
}
