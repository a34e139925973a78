/*
 * Stand-in for Firebase Remote Config's settings (com.google.firebase:firebase-config); see
 * FirebaseRemoteConfig. Developer mode only changes how often a server may be asked, and there is
 * no server here.
 */
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor() {

    class Builder {
        fun setDeveloperModeEnabled(enabled: Boolean): Builder = this

        fun build() = FirebaseRemoteConfigSettings()
    }
}
