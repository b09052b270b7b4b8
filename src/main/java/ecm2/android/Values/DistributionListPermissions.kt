package ecm2.android.Values

import java.util.EnumSet

enum class DistributionListPermissions(val value: Int) {
    /** The ability to read the distribution list and see who its members are  */
    Read(1 shl 0),

    /** The ability to add and remove members of the distribution list  */
    Write(1 shl 1);

    companion object {
        /**
         * A letter anywhere in the string sets that permission, and other characters are ignored.
         * An empty string gives an empty set.
         */
        fun fromString(value: String): EnumSet<DistributionListPermissions> {
            val permissions: EnumSet<DistributionListPermissions> = EnumSet.noneOf(DistributionListPermissions::class.java)
            if (value.contains("R")) permissions.add(Read)
            if (value.contains("W")) permissions.add(Write)
            return permissions
        }

        /**
         * Letters are written in a fixed order, Read then Write, so both give "RW". fromString
         * reads this back.
         */
        fun contentValue(value: EnumSet<DistributionListPermissions>): String {
            var string = ""

            if (value.contains(Read)) string += "R"
            if (value.contains(Write)) string += "W"

            return string
        }
    }
}
