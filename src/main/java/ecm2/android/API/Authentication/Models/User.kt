/*
 * User profile returned by fetchUser; only id is non-null.
 */
package ecm2.android.API.Authentication.Models

import java.util.UUID

data class User (
    val id: UUID,
    val firstName: String?,
    val lastName: String?,
    val loginName: String?,
    val emailAddress: String?
)
