/*
 * Stores, queries and deletes SDS records in Realm through RealmUtils, with mEventId as the key.
 * The listing queries return only records whose mValidityDateTime is later than the current time,
 * sorted by mEventId. They can be filtered by crisis, SOS or channel-rule context. Removing an SDS
 * also removes every EventMediaAttachment whose eventId matches, inside the same transaction. Read
 * marking and follow-up counters are changed inside transactions and saved back.
 */
package com.veldalia.localeventmgr

import com.veldalia.localeventmgr.events.EventFollowupEvent

import utils.RealmUtils

import java.util.Calendar

object SdsRepository {

    @JvmStatic
    fun get(id: Long) = RealmUtils.queryFirst(SDS()) {
        equalTo("mEventId", id)
    }

    @JvmStatic
    fun getAll() = RealmUtils.query(SDS()) {
        // now is read on each call, so a record drops out of every listing as soon as its validity
        // time passes, even before deleteNoMoreValidSds runs.
        greaterThan("mValidityDateTime", now)
            .sort("mEventId")
    }

    @JvmStatic
    fun getAllForCrisis(crisisId: Long) = RealmUtils.query(SDS()) {
        equalTo("mCrisisCtxId", crisisId)
            .greaterThan("mValidityDateTime", now)
            .sort("mEventId")
    }

    @JvmStatic
    fun getAllForSos(sosId: Long) = RealmUtils.query(SDS()) {
        equalTo("mSOSCtxId", sosId)
            .greaterThan("mValidityDateTime", now)
            .sort("mEventId")
    }

    @JvmStatic
    fun getAllForChannelRule(ruleId: Long) = RealmUtils.query(SDS()) {
        equalTo("mChannelRuleId", ruleId)
            .greaterThan("mValidityDateTime", now)
            .sort("mEventId")
    }

    @JvmStatic
    fun save(sds: SDS) {
        RealmUtils.save(sds)
    }

    @JvmStatic
    fun delete(id: Long) {
        // Both deletes share one transaction, so an SDS and its attachments are removed together.
        RealmUtils.executeTransaction {
            RealmUtils.delete(SDS()) { equalTo("mEventId", id) }
            RealmUtils.delete(EventMediaAttachment()) { equalTo("eventId", id) }
        }
    }

    @JvmStatic
    fun deleteNoMoreValidSds() {
        val now = Calendar.getInstance().time.time
        RealmUtils.executeTransaction {
            RealmUtils.query(SDS()) {
                lessThan("mValidityDateTime", now)
            }.forEach {
                // The id comes from each expired record, and its attachments are removed along
                // with it.
                RealmUtils.delete(SDS()) { equalTo("mEventId", it.eventId()) }
                RealmUtils.delete(EventMediaAttachment()) { equalTo("eventId", it.eventId()) }
            }
        }
    }

    @JvmStatic
    fun deleteAll() {
        RealmUtils.deleteAll(SDS())
        RealmUtils.deleteAll(EventMediaAttachment())
    }

    // Sets the read date on every unread SDS of the given context and saves it.
    private fun markUnreadSdsAsRead(
        contextAttribute: String,
        contextId: Long,
        readDateTime: Long
    ): List<SDS> {
        // This is a var because the lambda assigns it. If no unread record matches, the method
        // returns the empty list.
        var list = emptyList<SDS>()

        RealmUtils.executeTransaction {
            list = RealmUtils
                .query(SDS()) {
                    equalTo(contextAttribute, contextId)
                        .and()
                        .equalTo("mReadDateTime", 0L)
                }.map {
                    it.readDateTime(readDateTime)
                    RealmUtils.save(it)
                    it
                }
        }

        return list
    }

    @JvmStatic
    fun markUnreadSdsAsReadForCrisis(
        crisisId: Long,
        readDateTime: Long
    ) = markUnreadSdsAsRead("mCrisisCtxId", crisisId, readDateTime)

    @JvmStatic
    fun markUnreadSdsAsReadForSos(
        crisisId: Long,
        readDateTime: Long
    ) = markUnreadSdsAsRead("mSOSCtxId", crisisId, readDateTime)

    @JvmStatic
    fun markUnreadSdsAsReadForChannel(
        crisisId: Long,
        readDateTime: Long
    ) = markUnreadSdsAsRead("mChannelRuleId", crisisId, readDateTime)

    @JvmStatic
    fun updateSDSFollowup(event: EventFollowupEvent) {
        RealmUtils.executeTransaction {
            // If no SDS has the follow-up's relativeEventId, the event is ignored.
            RealmUtils.queryFirst(SDS()) {
                equalTo("mEventId", event.relativeEventId)
            }?.let { sds ->
                sds.destUsedNb(event.total)
                sds.receivedUserNb(event.received)
                sds.readUserNb(event.read)

                RealmUtils.save(sds)
            }
        }
    }

    /**
     * The value is milliseconds since the epoch and is recomputed on every access.
     */
    internal val now
        get() = Calendar.getInstance().time.time
}
