/*
 * Room type converters that store StoryType as an Int column, passing both directions to
 * StoryType's own mapping.
 */
package live.awaaz.utilities

import android.arch.persistence.room.TypeConverter
import live.awaaz.models.StoryType

class BulletInTypeConverters {

    @TypeConverter
    fun toStoryType(type: Int): StoryType {
        return StoryType.toStoryType(type)
    }

    @TypeConverter
    fun toInt(type: StoryType): Int {
        return StoryType.toInt(type)
    }

}
