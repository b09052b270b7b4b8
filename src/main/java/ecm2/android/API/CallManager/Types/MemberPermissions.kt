/*
 * Wraps an integer mask of MemberPermissionFlags and derives an EnumSet of DepartmentPermissions
 * from it.
 */
package ecm2.android.API.CallManager.Types

import ecm2.android.Values.DepartmentPermissions
import ecm2.android.Values.EnumFlags

import java.util.EnumSet

class MemberPermissions(value: Int) : EnumFlags<MemberPermissionFlags>(value) {
    fun toDepartmentPermissions(): EnumSet<DepartmentPermissions> {
        val permissions: EnumSet<DepartmentPermissions>

        // Any one of Availability, EditMap or Responding grants Chief along with Mapping, while
        // Respond alone, or no flag at all, gives Mapping only.
        if (this.containsAny(
                MemberPermissionFlags.Availability,
                MemberPermissionFlags.EditMap,
                MemberPermissionFlags.Responding
            )
        ) {
            // Mapping appears in both branches, so every result contains it.
            permissions = EnumSet.of(DepartmentPermissions.Chief, DepartmentPermissions.Mapping)
        } else {
            permissions = EnumSet.of(DepartmentPermissions.Mapping)
        }

        return permissions
    }
}
