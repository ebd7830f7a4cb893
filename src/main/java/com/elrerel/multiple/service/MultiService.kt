/*
 * An unbound service that starts DaemonService on every start command and returns START_STICKY, so
 * the system recreates it after killing it.
 */
package com.elrerel.multiple.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.torrabex.virtual.client.stub.DaemonService

class MultiService :Service(){
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        DaemonService.startup(this)
        return START_STICKY
    }

}
