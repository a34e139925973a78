/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), whose served builds
 * lack the members the app calls. There is no Remote Config server here: fetch completes with no
 * new values, so every read returns the defaults set from the app's XML resource.
 */
package com.google.firebase.remoteconfig

import android.content.Context
import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor(private val context: Context) {

    private val defaults = HashMap<String, String>()

    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
    }

    /**
     * Reads a defaultsMap resource: <entry> elements, each with a <key> and a <value>.
     */
    fun setDefaults(resourceId: Int) {
        val parser = context.resources.getXml(resourceId)
        var tag: String? = null
        var key: String? = null
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlResourceParser.START_TAG -> tag = parser.name
                XmlResourceParser.END_TAG -> tag = null
                XmlResourceParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> key?.let { defaults[it] = parser.text.trim() }
                }
            }
        }
        parser.close()
    }

    /** No server answers here, so nothing is fetched. */
    fun fetch(): Task<Void> = Tasks.forResult(null)

    /** Returns whether fetched values were activated; nothing has been fetched. */
    fun activateFetched(): Boolean = false

    fun getLong(key: String): Long = defaults[key]?.toLongOrNull() ?: 0L

    fun getString(key: String): String = defaults[key] ?: ""

    companion object {
        @Volatile
        private var instance: FirebaseRemoteConfig? = null

        /**
         * Bound to the running application, which Android's ActivityThread holds from before
         * Application.onCreate.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig = instance ?: FirebaseRemoteConfig(
                Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).also { instance = it }
    }
}
