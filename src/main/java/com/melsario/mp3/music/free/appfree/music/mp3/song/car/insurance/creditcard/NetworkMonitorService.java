/*
 * A service that allows no binding; its static isConnected asks ConnectivityManager for the active
 * network, so callers use it without starting the service.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

public class NetworkMonitorService extends Service {

    /** True while the device has a connected network. */
    public static boolean isConnected() {
        final ConnectivityManager manager = (ConnectivityManager) AndromoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        // A null network means there is no default network and counts as offline; a network that
        // is still connecting also gives false.
        return info != null && info.isConnected();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // null refuses every bind request.
        return null;
    }
}
