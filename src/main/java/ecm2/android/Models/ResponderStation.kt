/*
 * Holds a station that can be responded to, read from a ContentValues row with station_id, name
 * and dftstation keys.
 */
package ecm2.android.Models

import android.content.ContentValues

/**
 * Represents one of the Stations you can respond to
 */
public data class ResponderStation(val id: Long, val name: String, val isDefault: Boolean)
{
    companion object {
        public fun fromContentValues(contentValues: ContentValues): ResponderStation {

            // A missing key yields null and fails the non-null parameter.
            return ResponderStation(
                id = contentValues.getAsLong("station_id"),
                name = contentValues.getAsString("name"),
                isDefault = contentValues.getAsBoolean("dftstation")
            )
        }
    }
}
