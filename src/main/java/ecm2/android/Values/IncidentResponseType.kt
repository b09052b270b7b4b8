/*
 * Lists how a responder answers an incident, using Int codes 0 to 2, and converts from the
 * CallManager API enum of the same name.
 */
package ecm2.android.Values

enum class IncidentResponseType(val value: Int) {
    Declined(0),

    Station(1),

    Scene(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): IncidentResponseType {
            // Codes outside 0 to 2, such as 3 or -1, throw IllegalArgumentException instead of
            // falling back to a default.
            return when (value) {
                0 -> Declined
                1 -> Station
                2 -> Scene
                else -> throw IllegalArgumentException()
            }
        }

        fun fromIncidentResponseType(incidentResponseType: ecm2.android.API.CallManager.Types.IncidentResponseType): IncidentResponseType {
            // This when has no else branch, so a new API constant stops it compiling.
            // NotResponding maps to Declined.
            return when (incidentResponseType) {
                ecm2.android.API.CallManager.Types.IncidentResponseType.NotResponding -> Declined
                ecm2.android.API.CallManager.Types.IncidentResponseType.Station -> Station
                ecm2.android.API.CallManager.Types.IncidentResponseType.Scene -> Scene
            }
        }
    }
}
