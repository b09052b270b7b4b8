/*
 * Fetches hydrants from ECM2APIService for an incident or a customer location and plots them as
 * colored markers on a GoogleMap, keeping a marker-to-hydrant map for lookup. A fetch runs
 * hydrantsSingle, then handleHydrantsResult on the main thread to add markers, then
 * handleMarkerMap to store them and set plotted; an error shows a toast instead. The plotted and
 * fetching flags are shared state: fetching drops overlapping requests, and plotted decides
 * whether a toggle fetches or only hides.
 */
package ecm2.android.Helpers

import android.content.Context
import android.view.Gravity
import android.widget.Toast

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import ecm2.android.API.ECM2APIResult
import ecm2.android.API.ECM2APIService
import ecm2.android.Models.Hydrant
import ecm2.android.R

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.lang.ref.WeakReference

class HydrantMapHelper(context: Context, private val map: GoogleMap, private val intent: HydrantMapHelperIntent)  {

    /**
     * Held weakly so the helper does not keep the context alive; once it is collected, errors show
     * nothing.
     */
    private val weakContext = WeakReference(context)

    private val disposeBag = CompositeDisposable()
    private var plotted = false
    /**
     * True while a request is in flight; doFinally resets it after success, error or disposal.
     */
    private var fetching = false

    private val hydrantList = hashMapOf<Marker, Hydrant>()

    val hydrants: Map<Marker, Hydrant>
        get() = hydrantList

    fun reloadHydrants(meters: Double) {
        clearHydrants()
        plotted = false

        fetchHydrants(meters)
    }

    /**
     * Markers are removed either way; if they were plotted, the call only resets the flag, so the
     * next call fetches again.
     */
    fun toggleHydrants(meters: Double) {
        clearHydrants()

        if (!plotted) {
            fetchHydrants(meters)
        } else {
            plotted = false
        }
    }

    fun clearHydrants() {
        for (hydrant in hydrantList.values) {
            if (hydrant.marker == null) {
                continue
            }
            hydrant.marker!!.remove()
        }

        hydrantList.clear()
    }

    private fun fetchHydrants(meters: Double) {
        if (fetching) {
            // A call during an active fetch is ignored, so the markers from the request already in
            // flight are the ones that get plotted.
            return
        }

        fetching = true

        // The map step runs after observeOn, so addMarker is called on the main thread, which
        // GoogleMap requires.
        disposeBag.add(hydrantsSingle(meters)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { fetching = false }
            .map { handleHydrantsResult(it) }
            .subscribe({ handleMarkerMap(it) }, { handleHydrantsError(it) })
        )

    }

    private fun hydrantsSingle(meters: Double): Single<ECM2APIResult.Hydrants> {
        return when (intent) {
            is HydrantMapHelperIntent.Incident -> {
                ECM2APIService.shared.fetchHydrants(filterMeters = meters, incident = intent.incident)
            }
            is HydrantMapHelperIntent.Customer -> {
                ECM2APIService.shared.fetchHydrants(customerID = intent.customerID, location = intent.location, filterMeters = meters)
            }
        }
    }

    internal fun handleHydrantsResult(result: ECM2APIResult.Hydrants): Map<Marker, Hydrant> {
        val markerMap = hashMapOf<Marker, Hydrant>()

        for (hydrant in result.hydrants) {
            val marker = plotFetchedHydrants(hydrant.hydLoc, hydrant.hydColor)

            // Hydrants without a location get no marker and are left out of the returned map.
            marker?.let {
                hydrant.marker = it
                markerMap[it] = hydrant
            }
        }

        return markerMap
    }

    private fun plotFetchedHydrants(point: LatLng?, color: String): Marker? {
        return if (point != null) {
            // A color of "orange" uses the yellow drawable, and any unknown color falls back to
            // red.
            val icon: Int = when (color) {
                "red" -> R.drawable.red
                "orange" -> R.drawable.yellow
                "blue" -> R.drawable.blue
                "green" -> R.drawable.green
                else -> R.drawable.red
            }
            map.addMarker(MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(icon)))
        } else {
            null
        }
    }

    internal fun handleMarkerMap(hydrantMap: Map<Marker, Hydrant>) {
        // Merges rather than replaces; each fetch path clears first, so only the latest result
        // remains.
        hydrantList.putAll(hydrantMap)

        plotted = true
    }

    internal fun handleHydrantsError(error: Throwable) {
        val context = weakContext.get() ?: return
        val toast = Toast.makeText(context, "No hydrant data found in vicinity.\nOr location is not valid.", Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
