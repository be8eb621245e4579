// Stands in for Firebase Storage's StorageReference (com.google.firebase.storage).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A path in a bucket. The file is the class path resource
 * com/google/firebase/storage/files/<bucket>/<path>; a path with no file fails with
 * StorageException.
 */
public class StorageReference {
    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(bucket, path.isEmpty() ? child : path + "/" + child);
    }

    public Task<StorageMetadata> getMetadata() {
        URL url = find();
        if (url == null) {
            return Tasks.forException(notFound());
        }
        try {
            return Tasks.forResult(new StorageMetadata(url.openConnection().getLastModified()));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        URL url = find();
        // Gives the class path resource's own URL, not the https download URL that Firebase
        // Storage gives.
        return url == null ? Tasks.forException(notFound()) : Tasks.forResult(Uri.parse(url.toString()));
    }

    /** Copies the file to destination, whose folder must exist. */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destination) {
        URL url = find();
        if (url == null) {
            return Tasks.forException(notFound());
        }
        // Copies on the calling thread and returns a finished task, whereas Firebase Storage
        // downloads in the background.
        try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(destination)) {
            in.transferTo(out);
            return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private URL find() {
        return path.isEmpty() ? null : StorageReference.class.getResource("files/" + bucket + "/" + path);
    }

    private StorageException notFound() {
        return new StorageException("Object does not exist at location: gs://" + bucket + "/" + path);
    }
}
