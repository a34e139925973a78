/*
 * Fetches the locale list from the network, stores it in the local database and returns it, while
 * getLocaleList reads the stored copy without a network call.
 */
package live.awaaz.controllers

import com.google.gson.JsonParser
import live.awaaz.models.Locale
import live.awaaz.modules.components.AppComponent
import java.io.IOException

class LocaleController(private val appComponent: AppComponent) {

    @Throws(IOException::class)
    fun syncLocales() : List<Locale> {

        // A non-null partnerId widens the query to draft locales as well as prod ones.
        val query = if (appComponent.partnerId == null) { "prod" }
                else { "prod,draft" }

        val locales = mutableListOf<Locale>()
        // execute is synchronous, so syncLocales blocks its calling thread.
        val response = appComponent.bulletInNetwork.getLocales(query).execute()

        // A failed response or a null body falls through to the IOException; an element lacking id
        // or name throws a different exception instead.
        if (response.isSuccessful) { response.body()?.run {

            JsonParser().parse(this).asJsonArray.forEach { section ->

                val sectionObj = section.asJsonObject
                val id = sectionObj.get("id").asLong
                val name = sectionObj.get("name").asString
                locales.add(Locale(id, name))
            }
            appComponent.bulletInDatabase.localeDataStore.insertLocales(locales)
            return locales
        }}
        throw IOException("Network call failed.")
    }

    fun getLocaleList() : List<Locale> {
        return appComponent.bulletInDatabase.localeDataStore.getLocales()
    }
}
