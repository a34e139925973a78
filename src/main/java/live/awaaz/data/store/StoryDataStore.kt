/*
 * Room DAO for the Stories table. It observes stories newer than a given time, newest first. It
 * finds and deletes the children of a parent story, and inserts rows that either overwrite or keep
 * existing ones.
 */
package live.awaaz.data.store

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import live.awaaz.models.Story

@Dao
interface StoryDataStore {
//  Query Statements for DAO
    @Query("SELECT * from Stories WHERE time > :time ORDER BY time DESC")
    fun getStories(time: Long): LiveData<List<Story>?>

    /**
     * This runs the same query as getStories. Both return LiveData, which Room re-runs whenever
     * the Stories table changes.
     */
    @Query("SELECT * from Stories WHERE time > :time ORDER BY time DESC")
    fun getStoryLiveData(time: Long): LiveData<List<Story>?>

    @Query("SELECT id from Stories WHERE parentId = :parentId")
    fun getStoryIdsByParentId(parentId: Long): List<Long>

    @Query("DELETE from Stories WHERE parentId = :parentId")
    fun removeStoriesByParentId(parentId: Long)

    @Query("DELETE from Stories")
    fun removeAllStories()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStory(story: Story)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStories(stories: List<Story>)

    /**
     * IGNORE leaves an existing row with the same key untouched, whereas insertStory replaces it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertIfNotExistsStory(story: Story)
}
