/*
 * Sends a story's media to a fresh ContentController. Image stories load into an ImageView, using
 * the URL picked for the content type. Video stories load into a VideoView by story id.
 */
package live.awaaz.interactors

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import live.awaaz.controllers.ContentController
import live.awaaz.models.Story
import live.awaaz.models.StoryType
import live.awaaz.utilities.getUrlForContentType

class ContentInteractor: Interactor() {

    fun loadContentFromStory(context: Context, story: Story, contentType: ContentController.ContentType, target: View) {
        val contentController = ContentController()
        // Story types not listed here load nothing. The target must match the type, or the cast
        // throws ClassCastException.
        when (story.type) {
            StoryType.NEWS_IMAGE -> contentController.loadImage(context, story.id, story.getUrlForContentType(contentType), contentType, target as ImageView)
            StoryType.NEWS_VIDEO -> contentController.loadVideo(context, story.id, contentType, target as VideoView)
        }
    }
}
