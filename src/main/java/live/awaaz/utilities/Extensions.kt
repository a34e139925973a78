/*
 * Inline helpers for stories and Gson elements, where Kotlin null and JsonNull count alike and
 * thrown errors turn into null.
 */
package live.awaaz.utilities

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import live.awaaz.controllers.ContentController
import live.awaaz.models.Story

/**
 * Only THUMBNAIL gets thumbUrl, and every other content type falls back to url.
 */
inline fun Story.getUrlForContentType(contentType: ContentController.ContentType): String {
    return when(contentType) {
        ContentController.ContentType.THUMBNAIL -> thumbUrl
        else -> url
    }
}

inline fun <T : JsonElement?> T?.takeIfNotNull() = takeUnless { it == null || it is JsonNull }
inline fun <T, R> T.select(predicate: T.() -> R): R = this.predicate()
inline fun <R> takeIfNoExceptions(predicate: () -> R): R? = try {
    predicate()
} catch (t: Throwable) {
    t.printStackTrace()
    null
}
