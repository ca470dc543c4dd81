package be.jalrato.daisyonlineandroid.framework.core.service;

import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the started (not bound) services of the app.
 */
public abstract class Service extends android.app.Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
