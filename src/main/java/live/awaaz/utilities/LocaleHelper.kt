/*
 * Applies the locale kept by SharedPreferenceUtil to a Context. On Android N and later this builds
 * a new configuration context, and on older versions it updates the existing resources in place.
 * Callers must use the returned Context instead of the one they passed in. The JVM default locale
 * is also changed as a side effect.
 */
package live.awaaz.utilities

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import live.awaaz.models.Locale

object LocaleHelper {

    fun onAttach(context: Context): Context {
        val locale: Locale = SharedPreferenceUtil.getLocale(context)
                ?: throw IllegalArgumentException("Locale not set")
        return setLocale(context, locale)
    }

    fun onAttach(context: Context, defaultLanguage: String): Context {
        val locale: Locale = SharedPreferenceUtil.getLocale(context)
                ?: return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) updateResources(context, defaultLanguage)
                else updateResourcesLegacy(context, defaultLanguage)
        return setLocale(context, locale)
    }

    fun getLanguage(context: Context): String? {
        // The elvis throw means that the call either returns a name or throws when no locale is
        // stored.
        return SharedPreferenceUtil.getLocale(context)?.name ?: throw IllegalArgumentException("Locale not set")
    }

    fun setLocale(context: Context, locale: Locale): Context {
        SharedPreferenceUtil.setLocale(context, locale)

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            updateResources(context, locale.name)
        }
        else {
            updateResourcesLegacy(context, locale.name)
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun updateResources(context: Context, language: String?): Context {
        val locale = java.util.Locale(language)
        java.util.Locale.setDefault(locale)
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    /**
     * The pre-N path changes the existing Resources in place and returns the same context object.
     */
    private fun updateResourcesLegacy(context: Context, language: String?): Context {
        val locale = java.util.Locale(language)
        java.util.Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.locale = locale
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }

}
