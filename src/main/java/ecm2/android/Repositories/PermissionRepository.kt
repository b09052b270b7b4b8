/*
 * Keeps the local departments, distribution lists, stations, tone settings and member availability
 * in the content providers. process replaces the status-list and station tables wholesale: it
 * deletes both, bulk-inserts departments and distribution lists into the status list and stations
 * into the station table, then recomputes distribution_header over the new rows. The header pass
 * must therefore come after the inserts. The tone lookups insert a default row when none exists,
 * so a read can write. An availability change reaches every member who shares the same pinCode
 * group, through one batch.
 */
package ecm2.android.Repositories

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentValues
import android.content.OperationApplicationException
import android.database.Cursor
import android.database.DatabaseUtils
import android.os.RemoteException

import ecm2.android.API.ECM2APIResult
import ecm2.android.Extensions.map
import ecm2.android.Models.Department
import ecm2.android.Models.DistributionList
import ecm2.android.Models.ResponderStation
import ecm2.android.Models.Station
import ecm2.android.Models.Tones
import ecm2.android.Providers.StationTones
import ecm2.android.Providers.Stations
import ecm2.android.Providers.StatusList
import ecm2.android.Values.Availability

class PermissionRepository(private val contentResolver: ContentResolver) {

    // Private Variables

	private val distributionListsCursor: Cursor?
		get() = contentResolver.query(
			StatusList.STATUS_URI,
			arrayOf("_id", "type", "permissions", "name", "od", "ecm2id", "station_id", "distribution_header"),
			"type= ?",
			arrayOf("2"),
			"station_id , name"
		)

	// Public Functions

	fun process(result: ECM2APIResult.Permissions) {
		// Clear existing permissions and stations.
		purgeExisting()

		// Handle data from response
		createDepartments(result.departments)
		// Distribution lists go into the same status table as departments. The header pass below
		// reads that table back, filtered to type 2.
		createDistributionLists(result.distributions)
		createStations(result.stations)

		// Clean up
		cleanUpRemovedData()
		// Must run after the inserts: purgeExisting has emptied the table, so an earlier pass
		// would find no rows.
		updateCursorHeaders()
	}

	/**
	 * Maps each station row whose dept matches to a ResponderStation. A null cursor yields an
	 * empty list.
	 */
	fun getStations(departmentID: Long): List<ResponderStation> {
		val columns = arrayOf(
			"station_id",
			"name",
			"dftstation"
		)
		val arg = arrayOf(departmentID.toString())

		val cursor = contentResolver.query(Stations.STATION_URI, columns, "dept= ? ", arg, null)

		val stations = cursor?.map {
			val values = ContentValues()
			DatabaseUtils.cursorRowToContentValues(it, values)
			ResponderStation.fromContentValues(values)
		} ?: arrayListOf<ResponderStation>()

		cursor?.close()
		return stations
	}

	/**
	 * The status table holds both departments and distribution lists, so this returns the name of
	 * the first row with this ecm2id, or null if there is none.
	 */
	fun getDepartmentName(departmentID: Long): String? {
		var departmentName: String? = null
		val cursor = contentResolver.query(
			StatusList.STATUS_URI,
			arrayOf("name"),
			"ecm2id=?",
			arrayOf(departmentID.toString()),
			null
		)

		if (cursor?.moveToFirst() == true) {
			departmentName = cursor.getString(0)
		}

		cursor?.close()
		return departmentName
	}

	/**
	 * On a miss, default tones from Tones.fromDepartmentID are inserted under this id, so a later
	 * updateTones call finds a row to change.
	 */
	fun getTonesForDepartment(departmentID: Long): Tones {
		val columns = arrayOf(
			"inc_tone",
			"dl_tone",
			"emg_tone",
			"use_cust_inc",
			"use_cust_dl",
			"use_cust_emg",
			"ecm2id"
		)
		val args = arrayOf(departmentID.toString())
		var tones: Tones? = null

		val cursor = contentResolver.query(StationTones.STATION_TONES_URI, columns, "ecm2id=?", args, null)

		if (cursor?.moveToFirst() == true) {
			val values = ContentValues()
			DatabaseUtils.cursorRowToContentValues(cursor, values)
			tones = Tones.fromContentValues(values)
		}

		cursor?.close()

		if (tones == null) {
			tones = Tones.fromDepartmentID(departmentID)
			contentResolver.insert(StationTones.STATION_TONES_URI, tones.contentValues)
		}

		return tones
	}

	/**
	 * Uses the same lookup and insert-on-miss as getTonesForDepartment, keyed by the distribution
	 * list id in the same ecm2id column.
	 */
	fun getTonesForDistribution(distributionListID: Long): Tones {
		val columns = arrayOf(
			"inc_tone",
			"dl_tone",
			"emg_tone",
			"use_cust_inc",
			"use_cust_dl",
			"use_cust_emg",
			"ecm2id"
		)
		val args = arrayOf(distributionListID.toString())
		var tones: Tones? = null

		val cursor = contentResolver.query(StationTones.STATION_TONES_URI, columns, "ecm2id=?", args, null)

		if (cursor?.moveToFirst() == true) {
			val values = ContentValues()
			DatabaseUtils.cursorRowToContentValues(cursor, values)
			tones = Tones.fromContentValues(values)
		}

		cursor?.close()

		if (tones == null) {
			tones = Tones.fromDepartmentID(distributionListID)
			contentResolver.insert(StationTones.STATION_TONES_URI, tones.contentValues)
		}

		return tones
	}

	/**
	 * Matches the row on tones.departmentID in ecm2id. No row changes unless a getTones call or an
	 * insert created one first.
	 */
	fun updateTones(tones: Tones) {
		val arg = arrayOf(tones.departmentID.toString())
		contentResolver.update(StationTones.STATION_TONES_URI, tones.contentValues, "ecm2id=?", arg)
	}

	/**
	 * Writes the group name into pinCode for rows with this ueid. updateAvailability reads it back
	 * to find the member's group.
	 */
	fun updateAvailabilityGroup(group: String, memberID: Long) {
		val values = ContentValues()
		values.put("pinCode", group)

		contentResolver.update(StatusList.STATUS_URI, values, "ueid=?", arrayOf(memberID.toString()))
	}

	@Throws(OperationApplicationException::class, RemoteException::class)
	fun updateAvailability(availability: Availability, memberID: Long) {
		val values = ContentValues()
		values.put("od", availability.value.toString())

		val cursor = contentResolver.query(
			StatusList.STATUS_URI,
			arrayOf("pinCode"),
			"ueid=?",
			arrayOf(memberID.toString()),
			null
		)

		cursor?.let {
			if (it.moveToFirst()) {
				val group = it.getString(0)

				// Every member sharing the same group gets the new availability. A member without
				// a group gets it alone.
				val groupCursor = contentResolver.query(
					StatusList.STATUS_URI,
					arrayOf("ueid"),
					if (group == null) "ueid=?" else "pinCode=?",
					arrayOf(group ?: memberID.toString()),
					null
				)

				groupCursor?.let { members ->
					val operations = members.map { member ->
						ContentProviderOperation.newUpdate(StatusList.STATUS_URI)
							.withValues(values)
							.withSelection("ueid=?", arrayOf(member.getString(0)))
							.build()
					}

					members.close()

					val authority = StatusList.STATUS_URI.authority

					// applyBatch takes the authority string, so when the URI has none, no update
					// is applied.
					if (authority != null) {
						contentResolver.applyBatch(authority, ArrayList(operations))
					}
				}
			}

			it.close()
		}
	}

	// Private Functions

	private fun cleanUpRemovedData() {
	}

	/**
	 * Only the status and station tables are emptied. StationTones rows are left as they are
	 * across a refresh.
	 */
	private fun purgeExisting() {
		contentResolver.delete(StatusList.STATUS_URI, null, null)
		contentResolver.delete(Stations.STATION_URI, null, null)
	}

	private fun createDepartments(departments: List<Department>) {
		contentResolver.bulkInsert(StatusList.STATUS_URI, departments.map { it.contentValues }.toTypedArray())
	}

	private fun createDistributionLists(distributions: List<DistributionList>) {
		contentResolver.bulkInsert(StatusList.STATUS_URI, distributions.map { it.contentValues }.toTypedArray())
	}

	private fun createStations(list: List<Station>) {
		contentResolver.bulkInsert(Stations.STATION_URI, list.map { it.contentValues }.toTypedArray())
	}

	private fun updateCursorHeaders() {
		// Each access of distributionListsCursor runs a fresh query for type 2 rows, sorted by
		// station_id then name. For example, lists A and B of station 3 and list C of station 5
		// get headers 2, 1 and 2.
		this.distributionListsCursor?.let { cursor ->
			if (cursor.moveToFirst()) {
				// An empty string means no station has been seen yet, so the first row always
				// becomes a header.
				var previousID = ""

				do {
					val id = cursor.getString(0)
					// Column 6 is station_id, read as an Int and turned into a string so it can be
					// compared with previousID.
					val currentID = cursor.getInt(6).toString()

					// The first list of each station is marked as header (2), the rest as 1.
					val headerValue = if (previousID == currentID && previousID != "") {
						1
					} else {
						previousID = currentID
						2
					}

					updateStatusDB(id, headerValue)
				} while (cursor.moveToNext())
			}

			cursor.close()
		}
	}

	/**
	 * Sets distribution_header on the single status row whose _id matches.
	 */
	private fun updateStatusDB(statusId: String, headerValue: Int) {
		val values = ContentValues()
		values.put("distribution_header", headerValue)

		contentResolver.update(StatusList.STATUS_URI, values, "_id= ?", arrayOf(statusId))
	}

	private fun fetchExistingToneIDs(): HashSet<Long> {
		val set = hashSetOf<Long>()
		val cursor = contentResolver.query(StationTones.STATION_TONES_URI, arrayOf("ecm2id"), null, null, null)

		if (cursor?.moveToFirst() == true) {
			do {
				set.add(cursor.getLong(0))
			} while (cursor.moveToNext())
		}

		cursor?.close()
		return set
	}
}
