/*
 * Registers a broadcast receiver: when zan.a() is true it uses the three-argument registerReceiver
 * with flags 2, and otherwise the two-argument form.
 */
package com.google.android.gms.internal.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

public final class zao extends ContextCompat {
    public static Intent l(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        int i;

        if (zan.a()) {
            // zan.a() is called a second time here; if it returned false on this call, the flags
            // would be 0.
            if (true != zan.a()) {
                i = 0;
            } else {
                i = 2;
            }
            return context.registerReceiver(broadcastReceiver, intentFilter, i);
        }
        return context.registerReceiver(broadcastReceiver, intentFilter);
    }
}
