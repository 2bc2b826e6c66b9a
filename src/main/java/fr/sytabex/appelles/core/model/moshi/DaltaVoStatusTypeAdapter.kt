/*
 * Moshi adapter that converts relationship status codes, carried in JSON as numeric strings, to
 * AngelRelationshipStatus and back. Moshi calls the @FromJson method when reading and the @ToJson
 * one when writing, so the two mappings must stay inverse.
 */
package fr.sytabex.appelles.core.model.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson
import app.model.AngelRelationshipStatus

/**
 * Convert Angel relationship status server codes
 * into [AngelRelationshipStatus]s and vice-versa.
 */
internal class DaltaVoStatusTypeAdapter {
    /**
     * Text that is not a number makes toInt() throw NumberFormatException, while a number matching
     * no status throws JsonDataException.
     */
    @FromJson
    fun fromJson(json: String): AngelRelationshipStatus =
        when (json.toInt()) {
            AngelRelationshipStatus.PENDING.value -> AngelRelationshipStatus.PENDING
            AngelRelationshipStatus.ACCEPTED.value -> AngelRelationshipStatus.ACCEPTED
            AngelRelationshipStatus.REJECTED.value -> AngelRelationshipStatus.REJECTED
            else -> throw JsonDataException("Unknown AngelRelationshipStatus: $json")
        }

    /**
     * Writes the status's numeric value as decimal text, so a value 2 becomes "2", which fromJson
     * parses back.
     */
    @ToJson
    fun toJson(status: AngelRelationshipStatus): String =
        when (status) {
            AngelRelationshipStatus.PENDING -> AngelRelationshipStatus.PENDING.value
            AngelRelationshipStatus.ACCEPTED -> AngelRelationshipStatus.ACCEPTED.value
            AngelRelationshipStatus.REJECTED -> AngelRelationshipStatus.REJECTED.value
        }.toString()
}
