/*
 * Room entity for the Stories table: each story row is keyed by id, records a parent id, content
 * URLs, a type, a read flag and a channel, and is Serializable.
 */
package live.awaaz.models

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

import java.io.Serializable

/**
 * The type field holds a StoryType enum, whose integer form comes from StoryType.toInt and
 * toStoryType.
 */
@Entity(indices = [Index(value = ["id"])], tableName = "Stories")
data class Story(
    @PrimaryKey
    val id: Long,
    val parentId: Long,
    val title: String,
    val description: String,
    val time: Long,
    val thumbUrl: String,
    val url: String,
    val type: StoryType,
    val outUrl: String,
    val attributes: String,
    val read: Boolean,
    val channel: String
) : Serializable
