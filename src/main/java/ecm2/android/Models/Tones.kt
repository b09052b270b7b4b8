/*
 * Holds a department's three tone choices and whether each custom tone is in use, and maps them to
 * and from ContentValues under the same seven keys. Reading and writing use matching keys, so a
 * Tones put through contentValues and back through fromContentValues keeps its fields.
 */
package ecm2.android.Models

import android.content.ContentValues

data class Tones (
    val incident: String,
    val distribution: String,
    val emergencyNote: String,
    val isIncidentChecked: Boolean,
    val isDistributionChecked: Boolean,
    val isEmergencyNoteChecked: Boolean,
    val departmentID: Long
){
    companion object {
        /**
         * Starts a department with no tones chosen and every custom flag off.
         */
        fun fromDepartmentID(departmentID: Long): Tones {
            return Tones("", "", "", false, false, false, departmentID)
        }
        
        /**
         * Any missing key falls back to an empty tone, false or department 0, so a row without
         * ecm2id yields departmentID 0.
         */
        fun fromContentValues(contentValues: ContentValues): Tones {
            return Tones(
                incident = contentValues.getAsString("inc_tone") ?: "",
                distribution = contentValues.getAsString("dl_tone") ?: "",
                emergencyNote =  contentValues.getAsString("emg_tone") ?: "",
                isIncidentChecked = contentValues.getAsBoolean("use_cust_inc") ?: false,
                isDistributionChecked = contentValues.getAsBoolean("use_cust_dl") ?: false,
                isEmergencyNoteChecked = contentValues.getAsBoolean("use_cust_emg") ?: false,
                departmentID = contentValues.getAsLong("ecm2id") ?: 0L
            )
        }
    }
    
    val contentValues: ContentValues get() {
        val values = ContentValues()
        values.put("inc_tone", this.incident)
        values.put("dl_tone", this.distribution)
        values.put("emg_tone", this.emergencyNote)
        values.put("use_cust_inc", this.isIncidentChecked)
        values.put("use_cust_dl", this.isDistributionChecked)
        values.put("use_cust_emg", this.isEmergencyNoteChecked)
        values.put("ecm2id", this.departmentID)
        return values
    }
}
