/*
 * Room database holding the Story and Locale tables, with one data store for each table.
 * BulletInTypeConverters maps field types that Room cannot store directly.
 */
package live.awaaz.data.repositories

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters

import live.awaaz.data.store.LocaleDataStore
import live.awaaz.data.store.StoryDataStore
import live.awaaz.models.Locale
import live.awaaz.models.Story
import live.awaaz.utilities.BulletInTypeConverters

/**
 * Version 3. With the destructive fallback in BulletInRepository, raising this number without a
 * migration wipes both tables.
 */
@Database(entities = [Story::class, Locale::class], version = 3)
@TypeConverters(BulletInTypeConverters::class)
abstract class BulletInDatabase : RoomDatabase() {
    abstract val storyDataStore: StoryDataStore

    abstract val localeDataStore: LocaleDataStore
}
