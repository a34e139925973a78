/*
 * Keeps app state in the default SharedPreferences: the chosen Locale as a Gson JSON string, a set
 * of pending torpedo ids stored as decimal strings, a pending-nuke flag and the last recorded
 * version code. Every write uses apply(), so the change is queued to disk asynchronously while the
 * in-memory value updates at once.
 */
package live.awaaz.utilities

import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.Gson
import java.util.HashSet
import live.awaaz.models.Locale
import live.awaaz.utilities.configs.ConfigManager

object SharedPreferenceUtil {

    private const val KEY_LOCALE = "Locale"
    private const val KEY_PENDING_NUKE = "PendingNuke"
    private const val KEY_PENDING_TORPEDOES = "PendingTorpedoes"
    private const val KEY_LAST_VERSION_CODE = "LastVersionCode"

    /**
     * Fallback Locale in the same JSON form that setLocale writes, returned only when nothing is
     * stored and ConfigManager.config.useDefaultLocale() is true.
     */
    private const val DEF_LOCALE = "{\"id\":1,\"name\":\"hi\",\"label\":\"हिन्दी\"}"

    fun getLocale(context: Context): Locale? {
        // When nothing is stored and the default is off, the read gives null, and getLocale
        // returns null, which LocaleHelper.onAttach(context) turns into an exception.
        val localeSerialized: String? = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(KEY_LOCALE, if(ConfigManager.config.useDefaultLocale()) DEF_LOCALE else null)

        return if (localeSerialized != null)
            Gson().fromJson<Locale>(localeSerialized, Locale::class.java)
        else
            null
    }

    fun setLocale(context: Context, locale: Locale) {
        val localeSerialized: String = Gson().toJson(locale)
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString(KEY_LOCALE, localeSerialized)
                .apply()
    }

    fun getPendingTorpedoes(context: Context): List<Long> {

        // Entries that do not parse as Long come back as -1; for example, a stored set {"42", "x"}
        // yields 42 and -1, in no fixed order.
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getStringSet(KEY_PENDING_TORPEDOES, HashSet<String>())
                .map { it.toLongOrNull() ?: -1 }
    }

    fun addPendingTorpedo(context: Context, parentId: Long) {

        // Copy the stored set: the instance returned by getStringSet must not be modified
        val pendingTorpedoes = HashSet<String>(PreferenceManager
                .getDefaultSharedPreferences(context)
                .getStringSet(KEY_PENDING_TORPEDOES, HashSet<String>())).apply { add(parentId.toString()) }

        // Writing a new set instance under the key replaces the stored set, and adding an id that
        // is already present leaves the contents unchanged.
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putStringSet(KEY_PENDING_TORPEDOES, pendingTorpedoes)
                .apply()
    }

    fun removePendingTorpedo(context: Context, parentId: Long) {

        // This removes the given id and any literal "-1" entry, so removing an id that is not
        // stored just writes the same set back.
        val pendingTorpedoes = HashSet<String>(PreferenceManager
                .getDefaultSharedPreferences(context)
                .getStringSet(KEY_PENDING_TORPEDOES, HashSet<String>())).apply { if (contains(parentId.toString())) remove(parentId.toString()) }.apply { if (contains("-1")) remove("-1") }

        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putStringSet(KEY_PENDING_TORPEDOES, pendingTorpedoes)
                .apply()
    }

    fun clearPendingTorpedoes(context: Context) {
        // Storing an empty set instead of removing the key gives the same empty list from
        // getPendingTorpedoes.
        val pendingTorpedoes = HashSet<String>()

        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putStringSet(KEY_PENDING_TORPEDOES, pendingTorpedoes)
                .apply()
    }

    fun isPendingNuke(context: Context): Boolean {

        // Returns false until setPendingNuke has stored a value.
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean(KEY_PENDING_NUKE, false)
    }

    fun setPendingNuke(context: Context, nuke: Boolean) {

        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_PENDING_NUKE, nuke)
                .apply()
    }

    fun getLastVersionCode(context: Context): Int {

        // A result of 0 means no version code has been recorded yet.
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getInt(KEY_LAST_VERSION_CODE, 0)
    }

    fun updateVersionCode(context: Context) {

        // Stores the fixed value 13 whatever the installed build is, so getLastVersionCode returns
        // 13 after any call.
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putInt(KEY_LAST_VERSION_CODE, 13)
                .apply()
    }

}
