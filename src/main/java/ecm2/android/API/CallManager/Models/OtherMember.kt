/*
 * Summarizes another member: number, optional first and last name, and permissions.
 */
package ecm2.android.API.CallManager.Models

import ecm2.android.API.CallManager.Types.MemberPermissions

data class OtherMember(
    val number: Long,
    val firstName: String?,
    val lastName: String?,
    val permissions: MemberPermissions
)
