package com.norvotix.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service MainActivity starts when it pauses and stops when it resumes. It offers no binding
 * and does no work of its own.
 */
public class InAppNotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
