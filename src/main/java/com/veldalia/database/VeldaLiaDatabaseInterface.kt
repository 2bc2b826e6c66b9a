package com.veldalia.database

import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.localdbmgr.dbObjects.AlertRule
import com.veldalia.localdbmgr.dbObjects.ChannelRule
import com.veldalia.localdbmgr.dbObjects.Community
import com.veldalia.localdbmgr.dbObjects.CrisisRule
import com.veldalia.localdbmgr.dbObjects.DBObjectType
import com.veldalia.localdbmgr.dbObjects.GeographicArea
import com.veldalia.localdbmgr.dbObjects.Group
import com.veldalia.localdbmgr.dbObjects.IncidentRule
import com.veldalia.localdbmgr.dbObjects.MetaData
import com.veldalia.localdbmgr.dbObjects.Qualification
import com.veldalia.localdbmgr.dbObjects.Right
import com.veldalia.localdbmgr.dbObjects.Role
import com.veldalia.localdbmgr.dbObjects.User
import com.veldalia.localeventmgr.events.Event
import com.veldalia.localeventmgr.events.SDS
import com.veldalia.mediamgr.media.DBObjectMedia
import com.veldalia.security_plan.Guest

import java.util.ArrayList

/**
 * Storage contract for events, group messages (SDS), media and synced database objects. The
 * single-object getters for events, SDS, users and the other synced types return nullable types,
 * so callers must handle a missing id. Both getDBObjectMedia overloads are declared non-null, so
 * an implementation cannot report a missing media as null. Events and media use Long ids, while
 * synced objects use Int ids. The three getEventList overloads differ only in parameter count,
 * types and order, so argument order decides which one is called. getSDSList accepts null for
 * relativeEventType and readDateTime by its signature. Object types are passed as a raw Byte for
 * media and security rules, but as DBObjectType for metadata. Every insert shares one name and is
 * chosen by argument type. List results are typed java.util.ArrayList, so callers receive a
 * mutable list.
 */
interface VeldaLiaDatabaseInterface {

    /**
     * Deletes all data from the database.
     */
    fun deleteAll()

    /**
     * Opens the database.
     */
    fun open()

    /**
     * Closes the database.
     */
    fun close()

    /********************************************************************************************/
    /************************************* EVENT MANAGEMENT *************************************/
    /********************************************************************************************/

    /**
     * Return the list of all the events in the database
     * @return list of all the events
     */
    fun getAllEvents(): java.util.ArrayList<Event>

    /**
     * Return the event in the database with the eventId
     * @param eventId database identifier of the wanted event
     * @return event
     */
    fun getEvent(eventId: Long): Event?

    /**
     * Return the actionEvent list of the event with the relativeEventId
     * @param relativeEventType wanted relative event type
     * @param relativeEventId wanted relative event id
     * @param wantedEventType wanted event type
     * @return list of the action events
     */
    fun getEventList(relativeEventType: Event.RelativeEventType, relativeEventId: Long, wantedEventType: Event.EventType?): java.util.ArrayList<Event>

    /**
     * Return the event list of the wanted event type
     * @param wantedEventType wanted event type
     * @return list of the events
     */
    fun getEventList(wantedEventType: Event.EventType?): java.util.ArrayList<Event>

    /**
     * Return the event list of the wanted event type and relative event type
     * @param wantedEventType wanted event type
     * @param relativeEventType wanted relative event type
     * @return list of the events
     */
    fun getEventList(wantedEventType: Event.EventType, relativeEventType: Event.RelativeEventType): java.util.ArrayList<Event>

    /**
     * Return the latest event id
     * @return latest event id
     */
    fun getLastEventId(): Long

    /**
     * Return the list of the expired events
     * @return list of the expired events
     */
    fun getExpiredEvent(): java.util.ArrayList<Event>

    /**
     * Return the date time of the next event to expire
     * @return next expired event date time
     */
    fun getNextExpiredEventDateTime(): Long

    /**
     * Updates the event with the argument value(s).
     * @param eventId database identifier of the updated event
     * @param eventAttachmentId database identifier of the attachment
     * @param mediaFileSize size of the attached media file
     */
    fun updateEvent(eventId: Long, eventAttachmentId: Long, mediaFileSize: Int)

    /**
     * Updates the event with the argument value(s).
     * @param eventId database identifier of the updated event
     * @param newReadDateTime new event read date time
     */
    fun updateEventReadDateTime(eventId: Long, newReadDateTime: Long)

    /**
     * Insert the event object into the DB
     * @param event event to insert into the DB
     */
    fun insert(event: Event)

    /**
     * Delete the event with the eventId in the DB
     * @param eventId database id of the deleted element
     * @return true if deleted element, false otherwise
     */
    fun deleteEvent(eventId: Long): Boolean

    /**
     * Insert the database media into the DB
     * @param dbObjectMedia database media to insert into the DB
     */
    fun insertOrReplaceDBObjectMedia(dbObjectMedia: DBObjectMedia)

    /**
     * Delete the media with the id
     * @param id media database identifier
     */
    fun deleteDBObjectMedia(id: Long)

    /**
     * Return the media object with the mediaId
     * @param mediaId media database identifier
     * @return media object associated with the id arguments
     */
    fun getDBObjectMedia(mediaId: Long): DBObjectMedia?

    /**
     * Return the number of media objects in the DB
     * @return media object count
     */
    fun countDBObjectMediaList(): Long

    /**
     * Return the media object associated with dbObjectType, dbObjectId and mediaId
     * @param dbObjectType wanted dbObject type
     * @param dbObjectId wanted dbObject id
     * @param mediaId media database identifier
     * @return media object associated with the arguments
     */
    fun getDBObjectMedia(dbObjectType: Byte, dbObjectId: Int, mediaId: Long): DBObjectMedia?
    /**
     * Return the media object list associated with dbObjectType
     * @param dbObjectType wanted dbObject type
     * @return list of the media objects associated with dbObjectType
     */
    fun getDBObjectMediaList(dbObjectType: Byte): ArrayList<DBObjectMedia>

    /**
     * Get the group message for the event
     * @param eventId database identifier of the event
     * @return SDS corresponding to the eventId
     */
    fun getSDS(eventId: Long): SDS?

    /**
     * Get the list of SDS for the relativeEventType/relativeEventId
     * @param relativeEventType wanted relative event type
     * @param relativeEventId relative event id linked to SDS
     * @param readDateTime read date time
     * @return list of sds
     */
    fun getSDSList(relativeEventType: Event.RelativeEventType, relativeEventId: Long, readDateTime: Long?): ArrayList<SDS>

    /**
     * Insert the SDS object into the DB
     * @param sds group message object to insert into the DB
     */
    fun insert(sds: SDS)

    /**
     * Update the user numbers in the SDS object
     * @param eventId database identifier of the updated event
     * @param destUserNb target user number
     * @param receiveUserNb receiving user number
     * @param readUserNb reading user number
     */
    fun updateSDS(eventId: Long, destUserNb: Int, receiveUserNb: Int, readUserNb: Int)

    /**
     * Update SDS read date time value
     * @param relativeEventType wanted relative event type
     * @param relativeEventId relative event ID
     * @param newReadDateTime new SDS read date time value
     */
    fun updateSDSReadDateTime(relativeEventType: Event.RelativeEventType, relativeEventId: Long, newReadDateTime: Long)

    /**
     * Update action event read date time value
     * @param relativeEventType wanted relative event type
     * @param relativeEventId relative event ID
     * @param newReadDateTime new action event read date time value
     */
    fun updateActionEventReadDateTime(relativeEventType: Event.RelativeEventType, relativeEventId: Long, newReadDateTime: Long)

    /********************************************************************************************/
    /********************************** AGE DB OBJECT SYNC *************************************/
    /********************************************************************************************/

    /**
     * Get the database element with the given id
     * @param userId database element identifier
     * @return element associated to the userId
     */
    fun getUser(userId: Int): User?

    /**
     * Get the database element with the given id
     * @param roleId role identifier
     * @return element associated to the roleId
     */
    fun getRole(roleId: Int): Role?

    /**
     * Get the database element with the given id
     * @param rightId right identifier
     * @return element associated to the rightId
     */
    fun getRight(rightId: Int): Right?

    /**
     * Get the database element with the given id
     * @param groupId group identifier
     * @return element associated to the groupId
     */
    fun getGroup(groupId: Int): Group?

    /**
     * Get the database element with the given id
     * @param qualificationId qualification identifier
     * @return element associated to the qualificationId
     */
    fun getQualification(qualificationId: Int): Qualification?

    /**
     * Get the database element with the given id
     * @param geographicAreaId geographic area identifier
     * @return element associated to the geographicAreaId
     */
    fun getGeographicArea(geographicAreaId: Int): GeographicArea?

    /**
     * Get the database element with the given id
     * @param guestId guest identifier
     * @return element associated to the guestId
     */
    fun getGuest(guestId: Int): Guest?

    /**
     * Get the database element with the given id
     * @param channelRuleId wanted channel rule id
     * @return element associated to the channelRuleId
     */
    fun getChannelRule(channelRuleId: Int): ChannelRule?

    /**
     * Get the database element with the given id
     * @param crisisRuleId wanted crisis rule id
     * @return element associated to the crisisRuleId
     */
    fun getCrisisRule(crisisRuleId: Int): CrisisRule?

    /**
     * Get the database element with the given id
     * @param incidentRuleId wanted incidentRule id
     * @return element associated to the incidentRuleId
     */
    fun getIncidentRule(incidentRuleId: Int): IncidentRule?

    /**
     * Get the database element with the given id
     * @param alertRuleId wanted alert rule id
     * @return element associated to the alertRuleId
     */
    fun getAlertRule(alertRuleId: Int): AlertRule?

    /**
     * Get the database element with the given id
     * @param communityId wanted community id
     * @return element associated to the communityId
     */
    fun getCommunity(communityId: Int): Community?

    /**********************************************************************************************************************
     ********************************************** DELTA SECURITY PLAN MODEL *****************************************
     **********************************************************************************************************************/

    /**********************************************************************************************************************
     *                                       Table "SecurityPlan"
     **********************************************************************************************************************/

    /**
     * Get the list of objectId in the "SecurityPlan" table, that corresponds to dbObjectType and groupRoleList
     * @param dbObjectType wanted object type
     * @param groupRoleList list of group roles
     * @return list of objectIds corresponding to the objectType
     */
    fun getSecurityRuleObjectIdList(dbObjectType: Byte, groupRoleList: List<Byte>?): ArrayList<AttrObjectId>

    /**
     * Insert a new line in the "SecurityPlan" table
     * @param dbObjectType object type
     * @param dbObjectId object id
     * @param dbObjectChangeInc object change increment
     * @param groupRole group role
     */
    fun insertSecurityRule(dbObjectType: Byte, dbObjectId: Int, dbObjectChangeInc: Int, groupRole: Byte)

    /**
     * Delete table "securityPlan" at objectId location
     * @param objectType deleted objectType
     * @param objectId deleted objectId
     */
    fun deleteSecurityRule(objectType: Byte, objectId: Int)

    /**
     * Delete all elements for the "securityPlan" table
     * @param objectType objectType
     */
    fun deleteAllSecurityRules(objectType: Byte)

    /**********************************************************************************************************************
     *                                     Table "metaData"
     **********************************************************************************************************************/

    /**
     * Get the database metaData elements for the dbObjectType at dbObjectId
     * @param dbObjectType wanted object type
     * @param dbObjectId wanted object id
     * @return list of metaData objects for wanted dbObjectId
     */
    fun getMetaDataList(dbObjectType: DBObjectType, dbObjectId: Int): ArrayList<MetaData>

    /**
     * Insert the metaDataobject into the DB
     * @param metaData database element to insert into the DB
     */
    fun insert(metaData: MetaData)

    /**
     * Delete all elements for the "metaData" table
     * @param dbObjectType objectType
     * @param objectId objectId
     */
    fun deleteAllMetaData(dbObjectType: DBObjectType, objectId: Int)

    /**********************************************************************************************************************
     *                                     Table "UserCommunities"
     **********************************************************************************************************************/

    /**
     * Get the list of community ids in the DB
     * @return the list of all the community ids in the DB
     */
    fun getUserCommunities(): ArrayList<AttrObjectId>

    /**
     * Insert a new line in the "userCommunity" table
     * @param dbObjectId community object id
     * @param dbObjectChangeInc community object change increment
     */
    fun insertUserCommunity(dbObjectId: Int, dbObjectChangeInc: Int)

    /**
     * Delete all elements for the "UserCommunities" table
     */
    fun deleteAllUserCommunities()

    /**********************************************************************************************************************
     *                                       Table "dbObject"
     **********************************************************************************************************************/

    /********************
     * INSERT & UPDATE Elements
     */

    /**
     * Insert the user object into the DB
     * @param user database element to insert into the DB
     */
    fun insert(user: User)

    /**
     * Insert the role object into the DB
     * @param role database element to insert into the DB
     */
    fun insert(role: Role)

    /**
     * Insert the right object into the DB
     * @param right database element to insert into the DB
     */
    fun insert(right: Right)

    /**
     * Insert the group object into the DB
     * @param group database element to insert into the DB
     */
    fun insert(group: Group)

    /**
     * Insert the qualification object into the DB
     * @param qualification database element to insert into the DB
     */
    fun insert(qualification: Qualification)

    /**
     * Insert the geographicArea object into the DB
     * @param geographicArea database element to insert into the DB
     */
    fun insert(geographicArea: GeographicArea)

    /**
     * Insert the guest object into the DB
     * @param guest database element to insert into the DB
     */
    fun insert(guest: Guest)

    /**
     * Insert the channelRule object into the DB
     * @param channelRule database element to insert into the DB
     */
    fun insert(channelRule: ChannelRule)

    /**
     * Insert the crisisRule object into the DB
     * @param crisisRule database element to insert into the DB
     */
    fun insert(crisisRule: CrisisRule)

    /**
     * Insert the incidentRule object into the DB
     * @param incidentRule database element to insert into the DB
     */
    fun insert(incidentRule: IncidentRule)

    /**
     * Insert the alertRule object into the DB
     * @param alertRule database element to insert into the DB
     */
    fun insert(alertRule: AlertRule)

    /**
     * Insert the community object into the DB
     * @param community database element to insert into the DB
     */
    fun insert(community: Community)

}
