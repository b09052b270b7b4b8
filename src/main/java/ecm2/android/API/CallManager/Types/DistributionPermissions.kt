/*
 * Wraps an integer mask of DistributionPermissionFlags and converts it into an EnumSet of
 * DistributionListPermissions.
 */
package ecm2.android.API.CallManager.Types

import ecm2.android.Values.DistributionListPermissions
import ecm2.android.Values.EnumFlags

import java.util.EnumSet

class DistributionPermissions(value: Int) : EnumFlags<DistributionPermissionFlags>(value) {
    /**
     * Starts from an empty set and adds each target permission only when its matching flag is
     * present, so a mask holding neither flag gives an empty set.
     */
    fun toDistributionListPermissions(): EnumSet<DistributionListPermissions> {
        val permissions = EnumSet.noneOf(DistributionListPermissions::class.java)

        if (this.contains(DistributionPermissionFlags.Read)) {
            permissions.add(DistributionListPermissions.Read)
        }

        if (this.contains(DistributionPermissionFlags.Write)) {
            permissions.add(DistributionListPermissions.Write)
        }

        return permissions
    }
}
