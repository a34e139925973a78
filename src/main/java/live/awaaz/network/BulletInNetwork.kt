/*
 * Retrofit interface for the feed endpoints in ApiRoutes. Each method returns a Call<String> that
 * the caller must execute or enqueue, and it leaves parsing of the body to the caller.
 */
package live.awaaz.network

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface BulletInNetwork {

    @Headers("Content-Type: application/json")
    @GET(ApiRoutes.STORIES)
    fun getStories(@Query("locale_id") localeId: Long, @Query("time") time: Long, @Query("channel") channel: String): Call<String>

    /**
     * The storyId value replaces the {storyId} path segment, while locale_id goes into the query
     * string.
     */
    @Headers("Content-Type: application/json")
    @GET(ApiRoutes.STORY_BY_ID)
    fun getStoryById(@Path("storyId") storyId: Long, @Query("locale_id") localeId: Long): Call<String>

    @Headers("Content-Type: application/json")
    @GET(ApiRoutes.LOCALES)
    fun getLocales(@Query("channel") channel: String): Call<String>
}
