/*
 * Holds a subject and a body, either of which may be null.
 */
package ecm2.android.API.CallManager.Types

data class Message(
    val subject: String?,
    val body: String?
)
