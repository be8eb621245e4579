/*
 * Receives the fallback file's metadata and passes it, with the fallback reference and the
 * scheduler and context held by FallbackListener, to NotificationScheduler.handleDownload, which
 * decides whether to download and then schedules alarms.
 */
package app.purchase;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

public class FallbackSuccessListener implements OnSuccessListener<StorageMetadata> {

    public final StorageReference ref;
    public final FallbackListener listener;

    public FallbackSuccessListener(FallbackListener listener, StorageReference ref) {
        this.listener = listener;
        this.ref = ref;
    }

    @Override
    public void onSuccess(StorageMetadata storageMetaData) {
        NotificationScheduler.handleDownload(listener.scheduler, listener.context, this.ref, storageMetaData);
    }
}
