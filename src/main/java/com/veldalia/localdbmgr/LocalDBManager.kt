/*
 * Keeps team-management objects in a local database and fetches missing or outdated ones from the
 * gateway when they are asked for. Callers use the typed getters, which read the database through
 * getDBObject. When there is no row, a newer change increment is wanted, or an unversioned row is
 * over five minutes old, launchDatabaseRequest sends one MsgGetDBObjectReq per key and records the
 * waiting handler in ongoingRequests. When the gateway delivers MsgGetDBObjectResp,
 * onMsgGetDBObjectResp stores the object and its metadata, then calls back the handlers waiting on
 * that key, or reports an error to them. Callers and the gateway callback share ongoingRequests,
 * so compound work on it runs under the map's own lock.
 */
package com.veldalia.localdbmgr

import com.veldalia.database.VeldaLiaDatabase
import com.veldalia.database.VeldaLiaDatabaseInterface
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientManager
import com.veldalia.gtwinterface.GatewayClientMessage
import com.veldalia.gtwinterface.IGatewayClientListener
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.messages.team.MsgGetDBObjectReq
import com.veldalia.gtwinterface.messages.team.MsgGetDBObjectResp
import com.veldalia.localdbmgr.dbObjects.AlertRule
import com.veldalia.localdbmgr.dbObjects.ChannelRule
import com.veldalia.localdbmgr.dbObjects.Community
import com.veldalia.localdbmgr.dbObjects.CrisisRule
import com.veldalia.localdbmgr.dbObjects.DBObject
import com.veldalia.localdbmgr.dbObjects.DBObjectType
import com.veldalia.localdbmgr.dbObjects.GeographicArea
import com.veldalia.localdbmgr.dbObjects.Group
import com.veldalia.localdbmgr.dbObjects.IncidentRule
import com.veldalia.localdbmgr.dbObjects.MetaData
import com.veldalia.localdbmgr.dbObjects.Qualification
import com.veldalia.localdbmgr.dbObjects.Right
import com.veldalia.localdbmgr.dbObjects.Role
import com.veldalia.localdbmgr.dbObjects.User
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog

import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap

/**
 * Registers itself as a gateway listener, so responses to its own requests come back through
 * onGtwMessageReceived; one shared instance lives in the companion.
 */
class LocalDBManager() : IGatewayClientListener {

    /**
     * 5 * 60 * 1000 = 300000 ms, the age past which a cached row with no known change increment is
     * fetched again.
     */
    private val unknownChangeIncObjectMaxAge = 5 * 60 * 1000 // 5 min
    /**
     * 5 * 1000 = 5000 ms; a pending request older than this is dropped, so a later call for the
     * same key sends a new message instead of waiting forever.
     */
    private val ongoingRequestsMaxAge = 5 * 1000        // 5 sec
    /**
     * Maps each requested key to its pending request; the synchronized wrapper covers single calls
     * only, so iteration and check-then-act sequences lock the map explicitly.
     */
    private val ongoingRequests = Collections.synchronizedMap(HashMap<DBObjectKey, OngoingRequest>())

    private val gatewayClientHandler = GatewayClientHandler()
    private val dbAdapter: VeldaLiaDatabaseInterface = VeldaLiaDatabase.getInstance()

    companion object {

        // Volatile so that isInstantiated, which takes no lock, sees an instance written under the
        // lock in get.
        @Volatile
        private var instance: LocalDBManager? = null

        // Creates the instance on first use while holding the companion lock; the boolean from
        // instantiate is ignored here.
        @JvmStatic
        @Synchronized
        fun get(): LocalDBManager {
            if (instance == null) {
                instantiate()
            }
            return instance!!
        }

        @JvmStatic
        fun instantiate(): Boolean {
            if (instance == null) {
                VeldaLiaLog.w("Instantiate LocalDBManager")
                // The instance must be assigned before init runs, because init passes it to the
                // gateway handler by cast and a null would fail there.
                instance = LocalDBManager()
                return (instance?.init() ?: false)
            } else {
                VeldaLiaLog.e("LocalDBManager.instantiate : instance already existing")
            }
            return false
        }

        @JvmStatic
        fun isInstantiated(): Boolean {
            return instance != null
        }

    }

    /**
     * Holds the time the message was sent and every handler to call back when the response
     * arrives.
     */
    class OngoingRequest() {
        var requestDateTime: Long = 0
        val handlerList: MutableList<LocalDBHandler> = ArrayList()
    }

    @Synchronized
    private fun init(): Boolean {
        VeldaLiaLog.i("LocalDBManager.init ...")
        // The listener is mapped and the team-management service registered before
        // registerHandler, so responses for that service reach this instance.
        gatewayClientHandler.mapCallbackInterface(instance as IGatewayClientListener)
        gatewayClientHandler.registerMsgService(MessageIds.Service.SVC_TEAM_MNGT)
        gatewayClientHandler.registerHandler()
        VeldaLiaLog.i("LocalDBManager.init done")
        return true
    }

    /**
     * Drops pending requests older than ongoingRequestsMaxAge and forgets their handlers without
     * calling them back.
     */
    private fun cleanOngoingRequestIfNeeded() {

        // Iterating a synchronized map's key set needs this explicit lock, or another thread could
        // change the map mid-loop.
        synchronized(ongoingRequests) {
            val idsToDelete = ArrayList<DBObjectKey>()
            val now = Date().time

            ongoingRequests.keys.forEach { objectKey ->
                val requestTime = ongoingRequests[objectKey]?.requestDateTime ?: 0
                // Example: a request sent at 1000 ms and checked at 6500 ms is 5500 ms old, over
                // 5000, so it is removed.
                if (now - requestTime > ongoingRequestsMaxAge) {
                    idsToDelete.add(objectKey)
                }
            }

            VeldaLiaLog.d("cleanOngoingRequestIfNeeded - OngoingRequests : ${ongoingRequests.size}"
                            + " to remove : ${idsToDelete.size}")

            // Keys are collected first and removed afterwards, because removing inside the key
            // loop would change the set being iterated.
            idsToDelete.forEach { objectKey ->
                ongoingRequests.remove(objectKey)
            }
        }

    }

    /**
     * Ensures at most one live request per key: later callers join the pending entry instead of
     * sending again.
     */
    @Synchronized
    private fun launchDatabaseRequest(objectKey: DBObjectKey, requestingHandler: LocalDBHandler) {
        // Cleanup comes first so that an expired entry does not swallow this call and leave it
        // waiting for a response that never came.
        cleanOngoingRequestIfNeeded()

        val ongoingRequest = ongoingRequests[objectKey]
        if (ongoingRequest != null) {
            // just add handler
            var isFound = false
            // Handlers are compared by identity, so the same handler object asking twice is
            // recorded once.
            ongoingRequest.handlerList.forEach { localDBHandler ->
                if (localDBHandler === requestingHandler) {
                    isFound = true
                }
            }
            if (!isFound) {
                ongoingRequest.handlerList.add(requestingHandler)
            }
            // Returns without sending, since a message for this key is already pending.
            return
        }

        // no request made yet, let's launch it
        val req = MsgGetDBObjectReq()
        req.objectType(objectKey.objectType())
        req.objectId(objectKey.objectId().objectDbId())
        req.userLang(VeldaLiaAppContext.userLanguage())
        // The request carries the object type, database id and user language; the reply arrives
        // later, on the gateway callback.
        gatewayClientHandler.sendMessage(req)
        VeldaLiaLog.d("LocalDBManager.launchDatabaseRequest - Message MsgGetDBObjectReq sent (ObjectId = ${objectKey.objectId().dumpLine()})")

        // add in ongoingRequests
        val ongRequest = OngoingRequest()
        ongRequest.requestDateTime = Date().time
        ongRequest.handlerList.add(requestingHandler)
        // The entry is keyed by the same key the response handler builds, so the reply can find
        // these handlers.
        ongoingRequests[objectKey] = ongRequest
    }

    /**
     * Runs on the gateway callback; the whole store-and-notify step holds the map lock, so no
     * request for this key can be added or cleaned in between.
     */
    private fun onMsgGetDBObjectResp(resp: MsgGetDBObjectResp) {

        val objectType = resp.objectType()
        val objectId = resp.objectId()
        val objectKey = DBObjectKey(objectType, objectId)
        // A type code DBObjectType does not know leaves the response unhandled and its waiting
        // handlers uncalled.
        val dbObjectType = DBObjectType.fromValue(resp.objectType())

        if (dbObjectType != null) {

            synchronized(ongoingRequests) {
                val ongoingRequest = ongoingRequests[objectKey]

                // Success needs a result byte of 1 and non-null data; the object row is inserted,
                // then all metadata for that type and id is deleted and rewritten from the
                // response, so it replaces the old list rather than adding to it.
                if ((resp.result() == 1.toByte()) && (resp.objectData() != null)) {
                    // store in database
                    when (dbObjectType) {
                        DBObjectType.COMMUNITY -> {
                            dbAdapter.insert(Community(resp.objectId(), resp.objectData()))
                        }
                        DBObjectType.ROLE -> {
                            dbAdapter.insert(Role(resp.objectId(), resp.objectData()))
                        }
                        DBObjectType.RIGHT -> {
                            dbAdapter.insert(Right(resp.objectId(), resp.objectData()))
                        }
                        DBObjectType.USER -> {
                            dbAdapter.insert(User(resp.objectId(), resp.objectData()))
                        }
                        DBObjectType.GROUP -> {
                            dbAdapter.insert(Group(resp.objectId(), resp.objectData()))
                        }
                        DBObjectType.GEOGRAPHIC_AREA -> {
                            dbAdapter.insert(GeographicArea(resp.objectId(), resp.objectData()))
                        }
                        DBObjectType.ALERT_RULE -> {
                            dbAdapter.insert(AlertRule(resp.objectId(), resp.objectData()))
                        }
                        DBObjectType.CRISIS_RULE -> {
                            dbAdapter.insert(CrisisRule(resp.objectId(), resp.objectData()))
                        }
                        DBObjectType.INCIDENT_RULE -> {
                            dbAdapter.insert(IncidentRule(resp.objectId(), resp.objectData()))
                        }
                        DBObjectType.QUALIFICATION -> {
                            dbAdapter.insert(Qualification(resp.objectId(), resp.objectData()))
                        }
                        DBObjectType.CHANNEL_RULE -> {
                            dbAdapter.insert(ChannelRule(resp.objectId(), resp.objectData()))
                        }
                    }

                    // delete previous metaData
                    dbAdapter.deleteAllMetaData(dbObjectType, objectKey.objectId().objectDbId())

                    // add metaData
                    resp.metaDataList().forEach { metaData ->
                        dbAdapter.insert(MetaData(dbObjectType,
                            objectKey.objectId().objectDbId(), metaData.dataName().string(),
                            metaData.dataValueStr().string(), metaData.dataValueInt()))
                    }

                    // A response with no pending entry, for example after cleanup dropped it,
                    // still updates the database but notifies nobody.
                    if (ongoingRequest != null) {
                        // notify waiting handlers that the object is loaded
                        ongoingRequest.handlerList.forEach { localDBHandler ->
                            localDBHandler.fireObjectLoaded(dbObjectType, objectKey.objectId().objectDbId())
                        }
                        // Removed only after every handler is notified, so a new request for this
                        // key made during notification joins the finished entry instead of
                        // sending.
                        ongoingRequests.remove(objectKey)
                    }
                } else {
                    // A failed result or missing data stores nothing; waiting handlers get
                    // fireObjectError.
                    if (ongoingRequest != null) {
                        // notify waiting handlers of the error
                        ongoingRequest.handlerList.forEach { localDBHandler ->
                            localDBHandler.fireObjectError(dbObjectType, objectKey.objectId().objectDbId())
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the cached object when it can be used now and null when the caller must wait; when
     * it returns null, the handler will later get fireObjectLoaded or fireObjectError.
     */
    private fun getDBObject(dbObjectType: DBObjectType, objectId: Int,
                            objectChangeInc: Int, requestingHandler: LocalDBHandler): DBObject? {
        VeldaLiaLog.d("getting dbObject $dbObjectType, id: $objectId, changeInc: $objectChangeInc")
        var result: DBObject? = null

        // Reads only the local database; a null from the adapter means there is no row yet.
        when (dbObjectType) {
            DBObjectType.COMMUNITY -> result = dbAdapter.getCommunity(objectId)
            DBObjectType.ROLE -> result = dbAdapter.getRole(objectId)
            DBObjectType.RIGHT -> result = dbAdapter.getRight(objectId)
            DBObjectType.USER -> result = dbAdapter.getUser(objectId)
            DBObjectType.GROUP -> result = dbAdapter.getGroup(objectId)
            DBObjectType.GEOGRAPHIC_AREA -> result = dbAdapter.getGeographicArea(objectId)
            DBObjectType.ALERT_RULE -> result = dbAdapter.getAlertRule(objectId)
            DBObjectType.CRISIS_RULE -> result = dbAdapter.getCrisisRule(objectId)
            DBObjectType.INCIDENT_RULE -> result = dbAdapter.getIncidentRule(objectId)
            DBObjectType.QUALIFICATION -> result = dbAdapter.getQualification(objectId)
            DBObjectType.CHANNEL_RULE -> result = dbAdapter.getChannelRule(objectId)
        }

        // The key includes the requested change increment as well as the id.
        val objectKey = DBObjectKey(dbObjectType.value,
            AttrObjectId(objectId, objectChangeInc))

        // Change increment 0 means the caller does not know the version. Example: a row stored
        // 400000 ms ago is over 300000, so a refresh is sent, but the row is still returned below.
        if ((result != null) && (objectChangeInc == 0)) {
            // we have data in database with unknown version, check age
            val now = Date().time
            // A row with no timestamp counts as time 0, so it always looks old enough to refresh.
            val dataAge = result.dateTime ?: 0
            if (now - dataAge > unknownChangeIncObjectMaxAge) {
                launchDatabaseRequest(objectKey, requestingHandler)
            }
        }
        // Example: a cached row with increment 3 and a request for 4 sends a fetch and returns
        // null; a request for 3 or lower returns the row.
        if ((result == null) || (objectChangeInc > result.changeInc)) {
            // we look for greater incarnation, or we have no data
            launchDatabaseRequest(objectKey, requestingHandler)
            return null
        }
        return result
    }

    public fun forceRefreshCurrentUser(localDBHandler: LocalDBHandler) {
        // Builds the key from a fixed type byte and the stored user id, and skips the cache check,
        // so a request is always sent or joined.
        val objectKey = DBObjectKey(41.toByte(), VeldaLiaSettingsProxy.userId())
        launchDatabaseRequest(objectKey, localDBHandler)
    }

    /**
     * Each typed getter casts the result of getDBObject to its class; null passes through the
     * nullable cast.
     */
    public fun getAlertRule(objectId: Int, objectChangeInc: Int,
                            requestingHandler: LocalDBHandler): AlertRule? {
        return getDBObject(DBObjectType.ALERT_RULE, objectId, objectChangeInc,
            requestingHandler) as AlertRule?
    }

    public fun getChannelRule(objectId: Int, objectChangeInc: Int,
                              requestingHandler: LocalDBHandler): ChannelRule? {
        return getDBObject(DBObjectType.CHANNEL_RULE, objectId, objectChangeInc,
            requestingHandler) as ChannelRule?
    }

    public fun getCommunity(objectId: Int, objectChangeInc: Int,
                            requestingHandler: LocalDBHandler): Community? {
        return getDBObject(DBObjectType.COMMUNITY, objectId, objectChangeInc,
            requestingHandler) as Community?
    }

    public fun getCrisisRule(objectId: Int, objectChangeInc: Int,
                             requestingHandler: LocalDBHandler): CrisisRule? {
        return getDBObject(DBObjectType.CRISIS_RULE, objectId, objectChangeInc,
            requestingHandler) as CrisisRule?
    }

    public fun getGeographicArea(objectId: Int, objectChangeInc: Int,
                                 requestingHandler: LocalDBHandler): GeographicArea? {
        return getDBObject(DBObjectType.GEOGRAPHIC_AREA, objectId, objectChangeInc,
            requestingHandler) as GeographicArea?
    }

    public fun getGroup(objectId: Int, objectChangeInc: Int,
                        requestingHandler: LocalDBHandler): Group? {
        return getDBObject(DBObjectType.GROUP, objectId, objectChangeInc,
            requestingHandler) as Group?
    }

    public fun getIncidentRule(objectId: Int, objectChangeInc: Int,
                               requestingHandler: LocalDBHandler): IncidentRule? {
        return getDBObject(DBObjectType.INCIDENT_RULE, objectId, objectChangeInc,
            requestingHandler) as IncidentRule?
    }

    public fun getQualification(objectId: Int, objectChangeInc: Int,
                                requestingHandler: LocalDBHandler): Qualification? {
        return getDBObject(DBObjectType.QUALIFICATION, objectId, objectChangeInc,
            requestingHandler) as Qualification?
    }

    public fun getUser(objectId: Int, objectChangeInc: Int,
                        requestingHandler: LocalDBHandler): User? {
        return getDBObject(DBObjectType.USER, objectId, objectChangeInc,
            requestingHandler) as User?
    }

    /**
     * Only MsgGetDBObjectResp is handled; other messages from the registered service are ignored.
     */
    override fun onGtwMessageReceived(msg: GatewayClientMessage) {
        when (msg) {
            is MsgGetDBObjectResp -> onMsgGetDBObjectResp(msg)
        }
    }

    /**
     * Status changes are ignored, so pending requests are cleared only by the five-second expiry.
     */
    override fun onGtwStatusChanged(status: GatewayClientManager.GatewayClientStatus) {
        // nothing to do
    }

}
