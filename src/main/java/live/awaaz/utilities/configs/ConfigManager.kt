/*
 * Builds a new StandardConfig on every read of config; nothing is cached between reads.
 */
package live.awaaz.utilities.configs

object ConfigManager {

    val config: Config
        get() = StandardConfig()
}
