/*
 * Base URL and endpoint paths that the Retrofit BulletInNetwork interface uses.
 */
package live.awaaz.network

object ApiRoutes {
    const val BASE_URL = "https://newsfeed.example"
    const val STORIES = "/stories"
    const val STORY_BY_ID = "/story/{storyId}"
    const val LOCALES = "/locales"
}
