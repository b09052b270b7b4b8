package ecm2.android.Values

import java.util.EnumSet

enum class DepartmentPermissions(val value: Int) {
    /** The ability to be assigned as the chief of a responder  */
    Chief(1 shl 0),

    /** The ability to create, edit, and delete geographies  */
    Mapping(1 shl 1);

    companion object {
        /**
         * A letter anywhere in the string sets that permission, and other characters are ignored.
         * An empty string gives an empty set.
         */
        fun fromString(value: String): EnumSet<DepartmentPermissions> {
            val permissions: EnumSet<DepartmentPermissions> = EnumSet.noneOf(DepartmentPermissions::class.java)
            if (value.contains("C")) permissions.add(Chief)
            if (value.contains("M")) permissions.add(Mapping)
            return permissions
        }

        /**
         * Letters are written in a fixed order, Chief then Mapping, so both give "CM".
         */
        fun contentValue(value: EnumSet<DepartmentPermissions>): String {
            var string = ""

            if (value.contains(Chief)) string += "C"
            if (value.contains(Mapping)) string += "M"

            return string
        }
    }
}
