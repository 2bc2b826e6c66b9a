package com.veldalia.localdbmgr.dbObjects

import android.location.Location
import com.veldalia.gtwinterface.attrs.AttrDBGeographicAreaPoint

/**
 * One vertex of a GeographicArea, as received from the server and as stored in the database.
 */
class GeographicAreaPoint() {
  var pointNumber = 0
  var latitude = 0.0
  var longitude = 0.0

  constructor(attrDBGeographicAreaPoint: AttrDBGeographicAreaPoint) : this() {
    pointNumber = attrDBGeographicAreaPoint.pointNum()
    latitude = attrDBGeographicAreaPoint.lat()
    longitude = attrDBGeographicAreaPoint.lon()
  }

  fun toLocation(): Location {
    val location = Location("")
    location.latitude = latitude
    location.longitude = longitude
    return location
  }
}
