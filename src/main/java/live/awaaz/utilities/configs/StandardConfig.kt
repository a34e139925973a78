/*
 * Reads each setting from the Firebase Remote Config singleton at call time, so callers get the
 * current activated values; only the locale flag is hard-coded to true.
 */
package live.awaaz.utilities.configs

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class StandardConfig : Config {

    // Remote value is in days; returned in milliseconds
    override fun storyCutoffTime(): Long {
        // For example, a remote value of 2 gives 172,800,000.
        return FirebaseRemoteConfig.getInstance().getLong("story_cutoff_time") * 24 * 60 * 60 * 1000L
    }

    override fun imageStoryAdvanceInterval(): Long {
        return FirebaseRemoteConfig.getInstance().getLong("image_story_advance_interval")
    }

    override fun linkText(): String {
        return FirebaseRemoteConfig.getInstance().getString("link_text")
    }

    override fun useDefaultLocale(): Boolean {
        return true
    }
}
