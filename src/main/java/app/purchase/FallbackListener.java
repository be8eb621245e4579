/*
 * Handles a failed metadata request for the primary notification config by asking for metadata of
 * a fixed fallback path under the same storage root, then handing any result to
 * FallbackSuccessListener.
 */
package app.purchase;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.storage.StorageReference;

public class FallbackListener implements OnFailureListener {

    public final StorageReference rootRef;
    public final String path;
    public final Context context;
    public final NotificationScheduler scheduler;


    public FallbackListener(NotificationScheduler scheduler, StorageReference rootRef, String path, Context context) {
        this.scheduler = scheduler;
        this.rootRef = rootRef;
        this.path = path;
        this.context = context;
    }

    @Override
    public void onFailure(Exception e) {

        new StringBuilder().append(e.getMessage()).append("");

        // The path is resolved against the root reference, so it names an object relative to the
        // bucket root, not to the file that failed.
        StorageReference fallbackRef = rootRef.child(path);
        fallbackRef.getMetadata().addOnSuccessListener(new FallbackSuccessListener(this, fallbackRef));
    }
}
