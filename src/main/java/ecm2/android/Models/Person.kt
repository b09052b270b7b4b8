/*
 * Builds a Person either from an XML element's FName, LName and isChief attributes or from an API
 * OtherMember, where chief status comes from its permissions containing Chief.
 */
package ecm2.android.Models

import ecm2.android.API.CallManager.Models.OtherMember
import ecm2.android.Values.DepartmentPermissions
import org.w3c.dom.Element

data class Person(
    val firstName: String,
    val lastName: String,
    val isChief: Boolean
) {
    companion object {
        fun fromElement(element: Element): Person {
            // toBoolean gives true only for "true" in any letter case, so any other isChief value
            // means not chief.
            return Person(
                firstName = element.getAttribute("FName"),
                lastName = element.getAttribute("LName"),
                isChief = element.getAttribute("isChief")?.toBoolean() ?: false
            )
        }

        fun fromOtherMember(otherMember: OtherMember): Person {
            // Missing names become empty strings.
            return Person(
                otherMember.firstName ?: "",
                otherMember.lastName ?: "",
                otherMember.permissions.toDepartmentPermissions().contains(DepartmentPermissions.Chief)
            )
        }
    }
}
