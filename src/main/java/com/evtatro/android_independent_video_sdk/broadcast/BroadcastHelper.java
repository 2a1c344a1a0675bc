/*
 * Process-wide wrapper around LocalBroadcastManager that sends in-app broadcasts and remembers
 * each receiver it registered, so all of them can be dropped in one call. The single instance is
 * built lazily from the application context, so holding it does not keep an Activity alive.
 */
package com.evtatro.android_independent_video_sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用内广播
 */
public class BroadcastHelper {
    private static BroadcastHelper instance;
    private final LocalBroadcastManager manager;
    /**
     * Copy-on-write so unregisterAll can iterate while unregister removes entries from this same
     * list.
     */
    private final List<BroadcastReceiver> receivers = new CopyOnWriteArrayList<>();

    private BroadcastHelper(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    public static synchronized BroadcastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void register(IntentFilter filter, BroadcastReceiver receiver) {
        manager.registerReceiver(receiver, filter);
        receivers.add(receiver);
    }

    public void unregister(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
        receivers.remove(receiver);
    }

    /**
     * The copy-on-write iterator walks a snapshot, so removing each receiver during the loop
     * neither throws nor skips entries.
     */
    public void unregisterAll() {
        for (BroadcastReceiver receiver : receivers) {
            unregister(receiver);
        }
    }

    public void send(Intent intent) {
        manager.sendBroadcast(intent);
    }
}
