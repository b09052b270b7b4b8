/*
 * Request body for logIn; password may be null, loginName may not.
 */
package ecm2.android.API.Authentication.Types

data class UserLogin(
    val loginName: String,
    val password: String?
)
