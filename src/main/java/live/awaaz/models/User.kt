/*
 * Serializable value holding a user's name, phone and token; it has no Room annotations.
 */
package live.awaaz.models

import java.io.Serializable

data class User(
    val name: String, val phone: String, val token: String
) : Serializable
