/*
 * Room DAO for the Locales table, reading every row in one call and storing a whole list of
 * locales at once.
 */
package live.awaaz.data.store

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import live.awaaz.models.Locale

@Dao
interface LocaleDataStore {

//  Query Statements for DAO
    @Query("SELECT * FROM Locales")
    fun getLocales(): List<Locale>

    /**
     * A row whose primary key already exists is overwritten by the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLocales(locales: List<Locale>)
}
