/*
 * Defines the response codes 0 to 2 and converts from the app's IncidentResponseType, which is
 * imported under an alias because both enums share a name.
 */
package ecm2.android.API.CallManager.Types

import com.google.gson.annotations.SerializedName

import ecm2.android.Values.IncidentResponseType as IIncidentResponseType

enum class IncidentResponseType(val value: Int) {
    @SerializedName("0")
    NotResponding(0),

    @SerializedName("1")
    Station(1),

    @SerializedName("2")
    Scene(2);

    companion object {
        /**
         * Declined becomes NotResponding and the others keep their names; because the when is
         * exhaustive, a new app value will not compile until it is mapped here.
         */
        fun fromIncidentResponseType(incidentResponseType: IIncidentResponseType): IncidentResponseType {
            return when (incidentResponseType) {
                IIncidentResponseType.Declined -> NotResponding
                IIncidentResponseType.Station -> Station
                IIncidentResponseType.Scene -> Scene
            }
        }
    }
}
