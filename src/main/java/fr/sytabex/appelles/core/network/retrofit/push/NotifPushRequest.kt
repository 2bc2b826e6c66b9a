/*
 * Moshi-mapped push notification request with an optional body, title, string data map and type,
 * each defaulting to null.
 */
package fr.sytabex.appelles.core.network.retrofit.push

import com.squareup.moshi.Json

data class NotifPushRequest(
    @Json(name = "body")
    val body: String?=null,
    @Json(name = "title")
    val title: String?=null,
    @Json(name = "data")
    val data: Map<String,String>?=null,
    @Json(name = "type")
    val type: String?=null
)
