/*
 * Restarts the lock service from a broadcast; it keeps no state of its own.
 */
package com.velmero.passcodelockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.velmero.passcodelockscreen.services.LockService;

/**
 * Starts LockService on any broadcast received, but only when "service_enabled" in MY_PREFS is
 * true; a missing key counts as disabled.
 */
public class WakeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i("ALEX", "WakeReceiver onReceive");
            SharedPreferences myPreferences = context.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
            // Shares the MY_PREFS file with LockService.
            boolean isServiceEnabled = myPreferences.getBoolean("service_enabled", false);
            if (isServiceEnabled) {
                Intent sIntent = new Intent(context, LockService.class);
                // If the service is already running, this only delivers another onStartCommand,
                // which shows the overlay unless is_showed is true.
                context.startService(sIntent);
                Log.i("ALEX", "WakeReceiver danh thuc Service");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
