/*
 * Kinds of story, with a two-way mapping to integer codes: 1 and 2 for the news kinds.
 */
package live.awaaz.models

enum class StoryType {
    NEWS_IMAGE, NEWS_VIDEO, UNSUPPORTED;

    companion object {
        /**
         * Any code other than 1 or 2, such as 0 or 7, becomes UNSUPPORTED.
         */
        fun toStoryType(type: Int): StoryType {
            return when (type) {
                1 -> NEWS_IMAGE
                2 -> NEWS_VIDEO
                else -> UNSUPPORTED
            }
        }

        /**
         * UNSUPPORTED becomes 99, and toStoryType(99) falls into the else branch, so it maps back
         * to UNSUPPORTED.
         */
        fun toInt(type: StoryType): Int {
            return when (type) {
                NEWS_IMAGE -> 1
                NEWS_VIDEO -> 2
                else -> 99
            }
        }
    }
}
