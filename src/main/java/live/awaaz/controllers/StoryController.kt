/*
 * Fetches stories from the network as JSON, turns each one into a Story after downloading its
 * thumbnail and media, and saves it through the story data store. It also deletes stored stories
 * along with their downloaded content. getStory and syncStories run their Retrofit call
 * synchronously, parse the body string with Gson and pass each object to processJsonForStory,
 * where the download, the content check and the database insert happen. A failed response or a
 * null body throws IOException. A story that cannot be read only yields null and is skipped.
 */
package live.awaaz.controllers

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.io.IOException

import live.awaaz.controllers.ContentController.ContentType
import live.awaaz.models.Story
import live.awaaz.models.StoryType
import live.awaaz.modules.components.AppComponent
import live.awaaz.utilities.TimeUtils
import live.awaaz.utilities.takeIfNotNull

class StoryController(private val appComponent: AppComponent) {
    /**
     * The child ids are read from the store before the rows are removed, because deleting the rows
     * first would leave no way to find which content files to delete.
     */
    fun removeStoriesByParentId(parentId: Long) {
        appComponent.bulletInDatabase.storyDataStore.getStoryIdsByParentId(parentId)
                .forEach { ContentController().deleteContent(appComponent.context, it) }
        appComponent.bulletInDatabase.storyDataStore.removeStoriesByParentId(parentId)
    }

    /**
     * Stored rows are removed first, then every piece of downloaded content, whatever story it
     * belonged to.
     */
    fun removeAllStories() {
        appComponent.bulletInDatabase.storyDataStore.removeAllStories()
        ContentController().clearAllContent(appComponent.context)
    }

    /**
     * Blocks until the call finishes. Returns null when the story is unsupported, cannot be read
     * or has no stored media.
     */
    fun getStory(localeId: Long, storyId: Long): Story? {
        val call = appComponent.bulletInNetwork.getStoryById(storyId, localeId)
        val response = call.execute()
        if (response.isSuccessful) {
            response.body()?.let {
                val jsonElement = JsonParser().parse(it)
                val jsonObject = jsonElement as JsonObject
                return processJsonForStory(jsonObject)
            }
        }
        throw IOException("Network call failed.")
    }

    fun syncStories(localeId: Long, time: Long): List<Story> {
        val stories = arrayListOf<Story>()
        // Without a partner id only "prod" stories are requested; with one, the comma-joined
        // "prod,draft" also requests drafts.
        val channel = if (appComponent.partnerId == null) "prod" else "prod,draft"
        val call = appComponent.bulletInNetwork.getStories(localeId, time, channel)
        val response = call.execute()
        if (response.isSuccessful) {
            response.body()?.let {
                val jsonElement = JsonParser().parse(it)
                val jsonArray = jsonElement as JsonArray
                // Sorts newest first by published_at. A missing or null date, or one toUnixEpoch
                // cannot convert, counts as 0 and sorts last. For example, dates at epoch 200,
                // none and 100 come out as 200, 100, none.
                val sortedList = jsonArray.toList().sortedByDescending { storyItem ->
                    TimeUtils.toUnixEpoch((storyItem as? JsonObject)
                            ?.get("published_at")?.takeIfNotNull()?.asString) ?: 0L
                }
                // The list keeps the sorted order. Stories that come back null are dropped, so the
                // result can be shorter than the array.
                for (jsonStory in sortedList) {
                    val story = processJsonForStory(jsonStory.asJsonObject)
                    if (story != null) {
                        stories.add(story)
                    }
                }
                return stories
            }
        }
        throw IOException("Network call failed.")
    }

    @Suppress("ComplexMethod")
    private fun processJsonForStory(json: JsonObject): Story? {
        val contentController = ContentController()
        try {
            val storyType = StoryType.toStoryType(json.get("story_type").asInt)
            // Unsupported types return null before any download is attempted.
            if (storyType != StoryType.UNSUPPORTED) {
                val storyId = json.get("id").asLong
                val parentId = json.get("story_id")?.takeIfNotNull()?.asLong ?: -1L
                val title = json.get("title").asString
                val description = json.get("description").asString
                val publishedAt = TimeUtils.toUnixEpoch(
                        json.get("published_at")?.takeIfNotNull()?.asString) ?: 0L
                val url = json.get("url").asString
                val outUrl = json.get("out_url")?.takeIfNotNull()?.asString ?: ""
                val thumbUrl = json.get("thumb_url")?.takeIfNotNull()?.asString ?: ""
                val attrs = json.get("attrs")?.takeIfNotNull()?.asString ?: ""
                val channel = json.get("channel")?.takeIfNotNull()?.asString ?: "prod"
                val thumbExists = contentController.downloadContent(appComponent.context,
                        ContentType.THUMBNAIL, thumbUrl, storyId)
                // The media type comes from the story type: NEWS_IMAGE to IMAGE, NEWS_VIDEO to
                // VIDEO, any other supported type to UNKNOWN. The content check below uses the
                // same mapping.
                val mediaExists = contentController.downloadContent(appComponent.context,
                        when (storyType) {
                            StoryType.NEWS_IMAGE -> {
                                ContentType.IMAGE
                            }
                            StoryType.NEWS_VIDEO -> {
                                ContentType.VIDEO
                            }
                            else -> {
                                ContentType.UNKNOWN
                            }
                        }, url, storyId)
                // The story is stored and returned only if content of that type exists for this
                // id. Otherwise it falls through to null.
                if (contentController.contentExists(appComponent.context,
                        when (storyType) {
                            StoryType.NEWS_IMAGE -> {
                                ContentType.IMAGE
                            }
                            StoryType.NEWS_VIDEO -> {
                                ContentType.VIDEO
                            }
                            else -> {
                                ContentType.UNKNOWN
                            }
                        }, storyId)) {
                    val story = Story(storyId, parentId, title, description,
                            publishedAt, thumbUrl, url, storyType, outUrl, attrs, false, channel)
                    // If either download call returned true, insertStory writes the row. When
                    // neither did, an already stored row is left as it is.
                    if (thumbExists || mediaExists) {
                        appComponent.bulletInDatabase.storyDataStore.insertStory(story)
                    } else {
                        // Insert if not exists
                        appComponent.bulletInDatabase.storyDataStore.insertIfNotExistsStory(story)
                    }
                    return story
                }
            }
        } catch (ignored: Throwable) {
        }
        // Reached for unsupported types, missing media, or any Throwable raised while reading,
        // downloading or inserting.
        return null
    }
}
