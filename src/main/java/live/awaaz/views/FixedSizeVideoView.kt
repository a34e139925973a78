/*
 * Sizes the view from the video's pixel dimensions, which it reads from VideoView's private
 * mMediaPlayer by reflection, and falls back to VideoView's own measuring on any failure.
 */
package live.awaaz.views

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView

class FixedSizeVideoView : VideoView {

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        try {
            val mediaPlayerField = VideoView::class.java.getDeclaredField("mMediaPlayer")
            mediaPlayerField.isAccessible = true
            val mp = mediaPlayerField.get(this) as MediaPlayer
            val videoWidth = mp.videoWidth
            val videoHeight = mp.videoHeight
            // Under AT_MOST or EXACTLY the spec size wins; the video size is used only under
            // UNSPECIFIED.
            val width = View.getDefaultSize(videoWidth, widthMeasureSpec)
            val height = View.getDefaultSize(videoHeight, heightMeasureSpec)
            setMeasuredDimension(width, height)
        } catch (e: Exception) {
            // A missing field, denied access or a still-null player (the cast then throws) all end
            // up here.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

    }


}
