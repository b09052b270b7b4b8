/*
 * Mirrors the incidents and distributions from an API result into the messages content provider,
 * one table for each kind, with rows keyed by message_id. filterExisting reads every stored
 * message_id from both tables and drops incoming items whose id is already stored. process
 * bulk-inserts whatever it is given and does no duplicate check of its own. updateAddress and
 * fetchIncident each work on the single incident row whose message_id matches.
 */
package ecm2.android.Repositories

import android.content.ContentResolver
import android.content.ContentValues
import android.database.DatabaseUtils
import android.location.Address

import ecm2.android.API.ECM2APIResult
import ecm2.android.Models.Distribution
import ecm2.android.Models.Incident
import ecm2.android.Providers.Messages

class MessageRepository(private val contentResolver: ContentResolver) {

	/**
	 * Runs one query for each table. For example, stored incident ids {5, 7} and incoming
	 * incidents 5 and 6 leave only 6. Empty incoming lists come back empty.
	 */
	fun filterExisting(result: ECM2APIResult.Messages): ECM2APIResult.Messages {
		val existingIncidentIDs = this.getExistingIncidentIDs()
		val incidents = result.incidents.filterNot { existingIncidentIDs.contains(it.id) }

		val existingDistributionIDs = this.getExistingDistributionIDs()
		val distributions = result.distributions.filterNot { existingDistributionIDs.contains(it.id) }

		return ECM2APIResult.Messages(incidents, distributions)
	}

	/**
	 * Incidents are inserted before distributions, each as one bulkInsert on its own URI.
	 */
	fun process(result: ECM2APIResult.Messages) {
		handleIncidents(result.incidents)
		handleDistributions(result.distributions)
	}

	fun updateAddress(incidentID: Long, address: Address) {
		val values = ContentValues()
		values.put("lat", address.latitude)
		values.put("lng", address.longitude)

		// Rows are matched on message_id, the incident id. No row changes if none has that value.
		contentResolver.update(Messages.INCIDENTS_URI, values, "message_id=?", arrayOf(incidentID.toString()))
	}

	/**
	 * Converts the first matching row through ContentValues. Returns null when the query gives no
	 * cursor or no row. The cursor is closed in both cases.
	 */
	fun fetchIncident(incidentID: Long): Incident? {
		val columns = arrayOf(
			"message_id",
			"ecm2id",
			"station",
			"toc",
			"message",
			"address",
			"lat",
			"lng"
		)
		val args = arrayOf(incidentID.toString())

		val cursor = contentResolver.query(Messages.INCIDENTS_URI, columns, "message_id=?", args, null)
		var incident: Incident? = null

		cursor?.let {
			if (it.moveToFirst()) {
				val values = ContentValues()
				DatabaseUtils.cursorRowToContentValues(it, values)
				incident = Incident.fromContentValues(values)
			}

			it.close()
		}

		return incident
	}

	// Private Functions

	private fun handleIncidents(incidents: List<Incident>) {
		contentResolver.bulkInsert(Messages.INCIDENTS_URI, incidents.map { it.contentValues }.toTypedArray())
	}

	private fun handleDistributions(distributions: List<Distribution>) {
		contentResolver.bulkInsert(Messages.DIST_URI, distributions.map { it.contentValues }.toTypedArray())
	}

	/**
	 * message_id is read as a string and parsed with toLong, so a value that is not numeric throws
	 * NumberFormatException.
	 */
	private fun getExistingIncidentIDs(): HashSet<Long> {
		val set = hashSetOf<Long>()
		val cursor = contentResolver.query(Messages.INCIDENTS_URI, arrayOf("message_id"), null, null, null)

		if (cursor?.moveToFirst() == true) {
			do {
				set.add(cursor.getString(0).toLong())
			} while (cursor.moveToNext())
		}

		cursor?.close()
		return set
	}

	/**
	 * Works the same way as getExistingIncidentIDs, but against the distribution table.
	 */
	private fun getExistingDistributionIDs(): HashSet<Long> {
		val set = hashSetOf<Long>()
		val cursor = contentResolver.query(Messages.DIST_URI, arrayOf("message_id"), null, null, null)

		if (cursor?.moveToFirst() == true) {
			do {
				set.add(cursor.getString(0).toLong())
			} while (cursor.moveToNext())
		}

		cursor?.close()
		return set
	}
}
