/*
 * Room entity for the Locales table: each locale row is keyed by its numeric id and carries a
 * name, and the class is Serializable.
 */
package live.awaaz.models

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

import java.io.Serializable

@Entity(indices = [Index(value = ["id"])], tableName = "Locales")
data class Locale(
    @PrimaryKey
    val id: Long,
    val name: String
) : Serializable
