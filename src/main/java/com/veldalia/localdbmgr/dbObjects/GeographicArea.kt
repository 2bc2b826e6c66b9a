/*
 * Builds a local geographic area from a gateway attribute record. The second constructor copies
 * the record's name texts, community id, center, radius and point count, and wraps each point
 * record in a GeographicAreaPoint. getGeographicLocationList then turns those points into Android
 * Location objects. If the record is not an AttrDBGeographicArea, the cast yields null and every
 * field keeps its default.
 */
package com.veldalia.localdbmgr.dbObjects

import android.location.Location

import com.veldalia.gtwinterface.attrs.AttrDB
import com.veldalia.gtwinterface.attrs.AttrDBGeographicArea
import com.veldalia.gtwinterface.attrs.AttrDBGeographicAreaPoint
import com.veldalia.gtwinterface.attrs.AttrObjectId

import java.util.ArrayList

class GeographicArea : DBObject {
  var name = ""
  var displayName = ""
  var description = ""
  var geographicAreaPoints = ArrayList<GeographicAreaPoint>()
  var communityId = 0
  var centerLatitude = 0.0
  var centerLongitude = 0.0
  var radius = 0f
  var pointNumber = 0

  constructor() : super()
  constructor(attrObjectId: AttrObjectId, attrDB: AttrDB) : super(attrObjectId) {
    val attrDBGeographicArea = attrDB as? AttrDBGeographicArea
    attrDBGeographicArea?.also { it ->
      name = it.name().string()
      communityId = it.communityId()
      displayName = it.displayName().string()
      description = it.description().string()
      centerLatitude = it.centerLat()
      centerLongitude = it.centerLong()
      radius = it.radius()
      pointNumber = it.pointNumber()
      // Points are appended in the order the record lists them, so the Location list keeps that
      // order.
      it.geographicAreaPoints().forEach { it: AttrDBGeographicAreaPoint ->
        val geographicAreaPoint = GeographicAreaPoint(it)
        geographicAreaPoints.add(geographicAreaPoint)
      }
    }
  }

  /**
   * Builds a new list on each call, so callers may change it freely; an area with no points gives
   * an empty list.
   */
  fun getGeographicLocationList(): ArrayList<Location> {
    val geographicLocationList = ArrayList<Location>()
    val tmpList = geographicAreaPoints.mapTo(ArrayList()) { it.toLocation() }
    geographicLocationList.addAll(tmpList)
    return geographicLocationList
  }
}
