/*
 * Stand-in for Firebase Instance ID's service (com.google.firebase:firebase-iid), which the served
 * builds no longer hold. No Instance ID server can be had here, so no token is ever refreshed.
 */
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null
}
