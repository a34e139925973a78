/*
 * Abstracts the app's tunable settings behind one interface that implementations fill in.
 */
package live.awaaz.utilities.configs

interface Config {

    fun storyCutoffTime(): Long

    fun imageStoryAdvanceInterval(): Long

    fun linkText(): String

    fun useDefaultLocale(): Boolean
}
