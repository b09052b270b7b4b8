/*
 * Request body for changePassword, carrying the current and new password.
 */
package ecm2.android.API.Authentication.Types

data class PasswordChange(
    val currentPassword: String,
    val newPassword: String
)
