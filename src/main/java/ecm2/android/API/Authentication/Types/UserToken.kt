/*
 * Token pair returned by logIn and updateToken, and sent to updateToken.
 */
package ecm2.android.API.Authentication.Types

data class UserToken(
    val token: String,
    val refreshToken: String
)
