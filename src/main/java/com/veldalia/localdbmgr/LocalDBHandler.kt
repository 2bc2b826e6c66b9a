/*
 * Forwards object lookups to the LocalDBManager singleton, passing itself along, and relays load
 * and error notifications to a single registered ILocalDBListener. fireObjectLoaded and
 * fireObjectError pack the object type and id into a Message posted to this Handler, so
 * handleMessage invokes the listener on the thread of the handler's Looper rather than on the
 * caller's thread. mapCallbackInterface must be called before firing, because fire calls made
 * without a listener are dropped.
 */
package com.veldalia.localdbmgr

import A.AppLogger

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.veldalia.localdbmgr.dbObjects.AlertRule
import com.veldalia.localdbmgr.dbObjects.ChannelRule
import com.veldalia.localdbmgr.dbObjects.Community
import com.veldalia.localdbmgr.dbObjects.CrisisRule
import com.veldalia.localdbmgr.dbObjects.DBObjectType
import com.veldalia.localdbmgr.dbObjects.GeographicArea
import com.veldalia.localdbmgr.dbObjects.Group
import com.veldalia.localdbmgr.dbObjects.IncidentRule
import com.veldalia.localdbmgr.dbObjects.Qualification
import com.veldalia.localdbmgr.dbObjects.User

/**
 * Class : LocalDBHandler
 */

class LocalDBHandler : Handler {

    /*
     *******************************************************************************************
     * Attributes
     *******************************************************************************************/
    private var mCbkInterface: ILocalDBListener? = null
    /**
     * The what codes shared by the fire methods and handleMessage must stay distinct, since
     * handleMessage tells a load from an error only by this value.
     */
    private val dbObjectLoaded = 1
    private val dbObjectInError = 2

    /********************************************************************************************
     * Constructors
     ********************************************************************************************/
    constructor() : super()
    /**
     * The no-argument constructor binds to the calling thread's Looper; this one lets callbacks
     * run on a chosen looper, for example Looper.getMainLooper() for listeners that touch the UI.
     */
    constructor(looper: Looper) : super(looper)

    /********************************************************************************************
     * Function : deregisterHandler
     ********************************************************************************************/
    @SuppressWarnings("unused")
    fun deregisterHandler() {
        // Clearing is skipped when LocalDBManager reports it is not instantiated, and in that case
        // the current listener stays mapped.
        if (!LocalDBManager.isInstantiated())
            return
        mCbkInterface = null
    }

    /********************************************************************************************
     * Function : fireObjectError
     ********************************************************************************************/
    fun fireObjectError(dbObjectType: DBObjectType, dbObjectId: Int) {
        // With no listener nothing is queued, so an error fired before mapCallbackInterface is
        // lost rather than delivered later.
        if (mCbkInterface == null) return

        // obtainMessage takes a Message from the pool that is already targeted at this handler;
        // arg1 carries the id and obj carries the type, matching the cast in handleMessage.
        val msg = obtainMessage()
        msg.what = dbObjectInError
        msg.arg1 = dbObjectId
        msg.obj = dbObjectType

        // Posting instead of calling the listener directly returns at once and moves the callback
        // onto this handler's looper thread.
        sendMessage(msg)
    }

    /********************************************************************************************
     * Function : fireObjectLoaded
     ********************************************************************************************/
    fun fireObjectLoaded(dbObjectType: DBObjectType, dbObjectId: Int) {
        // Same early return and packing as fireObjectError, differing only in the what code.
        if (mCbkInterface == null) return

        val msg = obtainMessage()
        msg.what = dbObjectLoaded
        msg.arg1 = dbObjectId
        msg.obj = dbObjectType

        sendMessage(msg)
    }

    /********************************************************************************************
     * Function : forceRefreshCurrentUser
     ********************************************************************************************/
    @SuppressWarnings("unused")
    fun forceRefreshCurrentUser() {
        // This and each lookup below forward to the LocalDBManager singleton and pass this handler
        // as the last argument.
        LocalDBManager.get().forceRefreshCurrentUser(this)
    }

    /********************************************************************************************
     * Function : getAlertRule
     ********************************************************************************************/
    @SuppressWarnings("unused")
    fun getAlertRule(alertRuleId: Int, alertRuleChangeInc: Int): AlertRule? {
        // The manager's result is returned as is, so the caller must handle a null AlertRule.
        return LocalDBManager.get().getAlertRule(alertRuleId, alertRuleChangeInc, this)
    }

    /********************************************************************************************
     * Function : getChannelRule
     ********************************************************************************************/
    @SuppressWarnings("unused")
    fun getChannelRule(channelRuleId: Int, channelRuleChangeInc: Int): ChannelRule? {
        return LocalDBManager.get().getChannelRule(channelRuleId, channelRuleChangeInc, this)
    }

    /*
     ***********************************************************************************************
     * Function : getCommunity
     ***********************************************************************************************/
    @SuppressWarnings("unused")
    fun getCommunity(communityId: Int, communityChangeInc: Int): Community? {
        return LocalDBManager.get().getCommunity(communityId, communityChangeInc, this)
    }

    /**
     * Follows the same pattern as the other lookups, passing the crisis rule id and its change-inc
     * value unchanged.
     */
    fun getCrisisRule(crisisRuleId: Int, crisisRuleChangeInc: Int): CrisisRule? {
        return LocalDBManager.get().getCrisisRule(crisisRuleId, crisisRuleChangeInc, this)
    }

    /*
     ***********************************************************************************************
     * Function : getGeographicArea
     ***********************************************************************************************/
    @SuppressWarnings("unused")
    fun getGeographicArea(geographicAreaId: Int, geographicAreaChangeInc: Int): GeographicArea? {
        return LocalDBManager.get().getGeographicArea(geographicAreaId, geographicAreaChangeInc, this)
    }

    /*
     ***********************************************************************************************
     * Function : getGroup
     ***********************************************************************************************/
    @SuppressWarnings("unused")
    fun getGroup(groupId: Int, groupChangeInc: Int): Group? {
        return LocalDBManager.get().getGroup(groupId, groupChangeInc, this)
    }

    /*
     ***********************************************************************************************
     * Function : getIncidentRule
     ***********************************************************************************************/
    @SuppressWarnings("unused")
    fun getIncidentRule(incidentRuleId: Int, incidentRuleChangeInc: Int): IncidentRule? {
        return LocalDBManager.get().getIncidentRule(incidentRuleId, incidentRuleChangeInc, this)
    }

    /*
     ***********************************************************************************************
     * Function : getQualification
     ***********************************************************************************************/
    @SuppressWarnings("unused")
    fun getQualification(qualificationId: Int, qualificationChangeInc: Int): Qualification? {
        return LocalDBManager.get().getQualification(qualificationId, qualificationChangeInc, this)
    }

    /********************************************************************************************
     * Function : getUser
     ********************************************************************************************/
    @SuppressWarnings("unused")
    fun getUser(userId: Int, userChangeInc: Int): User? {
        return LocalDBManager.get().getUser(userId, userChangeInc, this)
    }

    /********************************************************************************************
     * Function : handleMessage
     ********************************************************************************************/
    override fun handleMessage(msg: Message) {

        // The listener is read when the message is handled, not when it was fired, so unmapping it
        // in between makes the ?. call below drop the event.
        val msgType = msg.what

        if (msgType == dbObjectLoaded)
            // The cast relies on the fire methods having stored a DBObjectType in obj, and the id
            // comes back from arg1.
            mCbkInterface?.onObjectLoaded(msg.obj as DBObjectType, msg.arg1)
        else if (msgType == dbObjectInError)
            mCbkInterface?.onObjectError(msg.obj as DBObjectType, msg.arg1)
        else
            AppLogger.e("LocalDBHandler.handleMessage - The event type is unknown (value : ", msgType, ")")
    }

    /********************************************************************************************
     * Function : mapCallbackInterface
     ********************************************************************************************/
    fun mapCallbackInterface(cbkInt: ILocalDBListener?) {
        // Only one listener is held, so this replaces any previous one; passing null makes later
        // fire calls return without queueing anything.
        mCbkInterface = cbkInt
    }
}
