/*
 * Resolves street addresses and a travel time between two Locations by calling a Distance Matrix
 * web endpoint and reading the first origin, destination and duration from its JSON reply.
 * getDistanceMatrix does this as a blocking call and returns null on any failure. getAddress wraps
 * the private Rx variant, which defers the HTTP call to the computation scheduler. Both paths
 * build their request through getDistanceMatrixUrl, which reads the endpoint property and the API
 * key on each call.
 */
package com.veldalia.locmgr

import android.location.Location

import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.VeldaLiaLog

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

internal object LocationHelper {

    /**
     * Result of one lookup: durationToGo holds the shortened duration text, e.g. "1 h 5 min", and
     * fromAddress is "-" when the origin had no fix.
     */
    class DistanceMatrix(val toLocation: Location,
                         val fromAddress: String,
                         val toAddress: String,
                         val durationToGo: String)

    /**
     * Returns a Single emitting the [fromAddress] of the [DistanceMatrix],
     * given the [Location] set as param
     * ie Trocadero, Paris, France
     */
    fun getAddress(location: Location) : Single<String> =
        getDistanceMatrixUsingRx(location, location).map { it.fromAddress }

    /**
     * Retrieves the adress of the [fromLocation], the adress of the [toLocation]
     * as well as the traveling [durationToGo]
     */
    fun getDistanceMatrix(fromLocation: Location, toLocation: Location) : DistanceMatrix? {
        // Stays null unless a 200 reply parses fully, so a network error, another status code or a
        // missing JSON key all end with null being returned.
        var distanceMatrix : DistanceMatrix? = null
        try {
            //A fromLocation whose provider is "No Loc" has no fix:
            //the toLocation is then used as origin instead

            val useToLocation = fromLocation.provider == "No Loc"
            val locationToUse = if (useToLocation) toLocation else fromLocation

            var requestUrl = getDistanceMatrixUrl(locationToUse, toLocation)

            // execute() blocks the calling thread until the reply arrives, so this method is meant
            // to be called off the UI thread.
            val response = OkHttpClient().newCall(Request.Builder().url(requestUrl).build()).execute()

            // use closes the response on every path, including the non-200 branch that never reads
            // the body.
            response.use {
                VeldaLiaLog.d("getAddressForLocation response = ${response.code}")
                when (response.code) {
                    200 -> {
                        try {
                            val json = response.body?.string()
                            val jsonObj = JSONObject(json)
                            // Only the first origin and destination are read, matching the single
                            // pair sent in the URL.
                            val originAddress = jsonObj.getJSONArray("origin_addresses").getString(0)
                            // When the destination stood in as origin, the origin address is
                            // really the destination's, so "-" is shown instead of a misleading
                            // start.
                            val fromAddress = when(useToLocation) {
                                true -> "-"
                                false -> originAddress
                            }
                            val toAddress = jsonObj.getJSONArray("destination_addresses").getString(0)
                            val timeStr = jsonObj.getJSONArray("rows").getJSONObject(0)
                                                .getJSONArray("elements").getJSONObject(0)
                                                .getJSONObject("duration").getString("text")
                            var timeSpan = timeStr
                            // Longer forms are replaced first, since replacing "heure" before
                            // "heures" would turn "2 heures" into "2 hs"; for example "1 heure 5
                            // minutes" becomes "1 h 5 min".
                            timeSpan = timeSpan.replace("heures", "h")
                            timeSpan = timeSpan.replace("heure", "h")
                            timeSpan = timeSpan.replace("minutes", "min")
                            timeSpan = timeSpan.replace("minute", "min")

                            VeldaLiaLog.d("getDistanceMatrix success")

                            distanceMatrix = DistanceMatrix(toLocation, fromAddress, toAddress, timeSpan)
                        } catch (e: Exception) {
                            VeldaLiaLog.e(e.toString())
                        }
                    }
                    else -> {
                    }
                }
            }
        } catch (e: Exception) {
            VeldaLiaLog.e(e.toString())
        }
        return distanceMatrix
    }

    /**
     * Retrieves the adress of the [fromLocation], the adress of the [toLocation]
     * as well as the traveling [durationToGo]
     */
    private fun getDistanceMatrixUsingRx(fromLocation: Location, toLocation: Location) : Single<DistanceMatrix> {
        val useToLocation = fromLocation.provider == "No Loc"
        val locationToUse = if (useToLocation) toLocation else fromLocation
        // Built when the Single is created, not on subscription, so the endpoint and key are fixed
        // at call time.
        var requestUrl = getDistanceMatrixUrl(locationToUse, toLocation)

        // Nothing runs until subscription; the blocking request then runs on the computation
        // scheduler, and an exception from execute() reaches the subscriber as onError.
        return Single.just(requestUrl)
            .subscribeOn(Schedulers.computation())
            .map { url ->
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
            }
            .map { response ->
                var distanceMatrix : DistanceMatrix? = null
                VeldaLiaLog.d("getAddressForLocation response = ${response.code}")
                when (response.code) {
                    200 -> {
                        // Parse errors are logged and not rethrown, leaving distanceMatrix null.
                        try {
                            val json = response.body?.string()
                            val jsonObj = JSONObject(json)
                            val originAddress = jsonObj.getJSONArray("origin_addresses").getString(0)
                            val fromAddress = when (useToLocation) {
                                true -> "-"
                                false -> originAddress
                            }
                            val toAddress =
                                jsonObj.getJSONArray("destination_addresses").getString(0)
                            val timeStr = jsonObj.getJSONArray("rows").getJSONObject(0)
                                .getJSONArray("elements").getJSONObject(0)
                                .getJSONObject("duration").getString("text")
                            var timeSpan = timeStr
                            timeSpan = timeSpan.replace("heures", "h")
                            timeSpan = timeSpan.replace("heure", "h")
                            timeSpan = timeSpan.replace("minutes", "min")
                            timeSpan = timeSpan.replace("minute", "min")

                            VeldaLiaLog.d("getDistanceMatrix success")

                            distanceMatrix = DistanceMatrix(
                                toLocation,
                                fromAddress,
                                toAddress,
                                timeSpan
                            )
                        } catch (e: Exception) {
                            VeldaLiaLog.e(e.toString())

                        }
                        distanceMatrix
                    }
                    else -> {
                        // Closed here because a non-200 body is never read.
                        response.close()
                        distanceMatrix
                    }
                }

            }
    }

    /**
     * Builds the Distance Matrix request URL from [fromLocation] to [toLocation]
     */
    /**
     * Setting (system property) naming the Distance Matrix endpoint; a run points it at this
     * machine. Unset: Google's.
     */
    const val DISTANCE_MATRIX_URL_PROPERTY = "veldalia.distanceMatrix.url"

    /**
     * The system property, when set, replaces the default endpoint and is read again for each
     * request. French is requested, which is why the duration words shortened above are French.
     * Origin and destination are each sent as latitude,longitude.
     */
    private fun getDistanceMatrixUrl(fromLocation: Location, toLocation: Location) =
            (System.getProperty(DISTANCE_MATRIX_URL_PROPERTY) ?: "https://maps.googleapis.com/maps/api/distancematrix/json") +
                    "?language=fr-FR&units=metric" +
                    "&origins=${fromLocation.latitude},${fromLocation.longitude}" +
                    "&destinations=${toLocation.latitude}%2C${toLocation.longitude}" +
                    "&key=${VeldaLiaSettingsProxy.googleMapsApiKey()}"

}
