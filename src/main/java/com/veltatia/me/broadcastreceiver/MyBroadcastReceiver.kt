/*
 * Declares a BroadcastReceiver whose onReceive takes no action on any delivered intent.
 */
package com.veltatia.me.broadcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MyBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

    }
}
