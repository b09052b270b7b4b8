package ecm2.android.ViewModels

import ecm2.android.Models.Responder

/**
 * One row of the responders list: a person, or a header. A header keeps its name both as the
 * first name and as the station, so a station header shows as a tag line.
 */
data class ResponderListItem(
    val firstName: String,
    val lastName: String,
    val station: String
) {
    constructor(responder: Responder) : this(responder.firstName, responder.lastName, "")

    constructor(headerName: String) : this(headerName, "", headerName)
}
