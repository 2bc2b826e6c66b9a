/*
 * Keeps the app's local SQLite store behind one process-wide object. A nested SQLiteOpenHelper
 * creates a table for every TableName entry, and on a version upgrade it drops and recreates them
 * all. Insert overloads flatten domain objects into ContentValues and pass them to one private
 * insert that replaces rows by key, each row in its own transaction. Keyless child tables such as
 * area points, alert qualifications and role-in-group links are cleared for the parent id and
 * rewritten. Readers query by id or by a built WHERE string, turn each cursor row back into an
 * object, and run further queries to attach child rows, guests, answers, attachments and metadata.
 * All of it goes through the shared mDb handle, so open() has to run first; while mDb is null,
 * queries and writes are skipped, most methods log an error, and readers return null, 0, false or
 * an empty list.
 */
package com.veldalia.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.communityColumnId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.communityColumnChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.communityColumnName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.communityColumnParentCommunityId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.communityColumnDisplayName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.communityColumnCommunityDescription
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.communityColumnDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.userColumnId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.userColumnChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.userColumnLogin
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.userColumnMailAddress
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.userColumnPhoneNumber
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.userColumnDisplayName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.userColumnDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.userColumnCustomerID
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.userColumnCustomerData
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.roleColumnId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.roleColumnChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.roleColumnName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.roleColumnRoleDescription
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.roleColumnDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.rightColumnId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.rightColumnChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.rightColumnCode
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.rightColumnCategory
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.rightColumnName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.rightColumnRightDescription
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.rightColumnDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.groupColumnId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.groupColumnChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.groupColumnName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.groupColumnCommunityId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.groupColumnDisplayName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.groupColumnDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaColumnId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaColumnChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaColumnName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaColumnCommunityId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaColumnDisplayName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaColumnGeographicAreaDescription
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaColumnCenterLatitude
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaColumnCenterLongitude
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaColumnRadius
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaColumnPointNumber
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaColumnDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnCommunityId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnCommunityChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnDisplayName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnAlertRuleDescription
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnGeographicAreaId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnGeographicAreaChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnDestL1GeographicAreaId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnDestL1GeographicAreaChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnDestL2GeographicAreaId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnDestL2GeographicAreaChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnDestL3GeographicAreaId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnDestL3GeographicAreaChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnCalendarId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnCalendarChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnLanguage
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnPriority
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnCategory
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnTriggerModes
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnActionPlan
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnSummary
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnMessages
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnForms
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnParameter1
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnParameter2
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.alertRuleColumnDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnCommunityId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnCommunityChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnDisplayName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnCrisisRuleDescription
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnSourceGroupGeographicAreaId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnSourceGroupGeographicAreaChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnDestGeographicAreaId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnDestGeographicAreaChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnPriority
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnCategory
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnActionPlan
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnSummary
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnMessages
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnSoundConfiguration
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnColor
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnChannelMode
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.crisisRuleColumnForms
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnCommunityId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnCommunityChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnDisplayName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnIncidentDescription
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnSourceGroupGeographicAreaId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnSourceGroupGeographicAreaChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnPriority
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnForms
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnCategory
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnActionPlan
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnSummary
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnMessages
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnSurveys
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnParameter1
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnParameter2
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.incidentRuleColumnDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.qualificationColumnId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.qualificationColumnChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.qualificationColumnQualificationId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.qualificationColumnIconId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.qualificationColumnLabel
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.qualificationColumnDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnCommunityId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnCommunityChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnCategory
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnDisplayName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnChannelRuleDescription
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnGeographicAreaId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnGeographicAreaChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnMode
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnRetentionPeriod
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnSurveys
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnForms
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnMessages
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnParameters
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.channelRuleColumnDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaPointColumnGeographicAreaId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaPointColumnPointNumber
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaPointColumnLatitude
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.geographicAreaPointColumnLongitude
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.roleInGroupColumnDatabaseRuleType
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.roleInGroupColumnDatabaseRuleId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.roleInGroupColumnRole
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.roleInGroupColumnGroupId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.roleInGroupColumnGroupChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.qualificationByAlertColumnAlertRuleId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.qualificationByAlertColumnQualificationId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.qualificationByAlertColumnQualificationChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.metaDataColumnDbObjectType
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.metaDataColumnDbObjectId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.metaDataColumnName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.metaDataColumnStringValue
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.metaDataColumnIntValue
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.guestColumnId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.guestColumnChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.guestColumnLabel
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.guestColumnType
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.guestByEventColumnEventId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.guestByEventColumnGuestId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.guestByEventColumnGuestChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventAttachmentColumnEventId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventAttachmentColumnId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventAttachmentColumnDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventAttachmentColumnMediaFileSize
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventAttachmentColumnType
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventAttachmentColumnFileName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventAttachmentColumnThumbnailOfMediaId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnEventId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnEventLocalId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnValidityDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnSDSType
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnSDSContentType
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnOriginatorId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnOriginatorChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnDestinatorId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnDestinatorChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnEventDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnMessage
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnAreaSelector
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnAreaList
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnReadDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnReceiveDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnDestUserNb
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnReceiveUserNb
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnReadUserNb
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnRelativeEventType
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnRelativeEventId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnNature
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnSDSReplyToId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.sdsColumnSDSReplyToContent
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnEventId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnEventDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnValidityDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnType
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnUserId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnUserChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnCommunityId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnCommunityChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnParameters
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnReceiveDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnReadDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnUnconcernedDateTime
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnRelativeEventType
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnRelativeEventId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.eventColumnItemId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.answersColumnEventId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.answersColumnId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.answersColumnLabel
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.answersColumnColor
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.dbObjectMediaColumnMediaId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.dbObjectMediaColumnMediaChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.dbObjectMediaColumnDBObjectType
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.dbObjectMediaColumnDBObjectId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.dbObjectMediaColumnTitle
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.dbObjectMediaColumnMediaDescription
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.dbObjectMediaColumnDate
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.dbObjectMediaColumnVersion
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.dbObjectMediaColumnCategory
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.dbObjectMediaColumnSize
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.dbObjectMediaColumnCommunityId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.dbObjectMediaColumnFileName
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.dbObjectMediaColumnMediaType
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.securityRulesColumnDbObjectType
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.securityRulesColumnDbObjectId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.securityRulesColumnDbObjectChangeInc
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.securityRulesColumnGroupRole
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.userCommunitiesColumnDbObjectId
import com.veldalia.database.VeldaLiaDatabase.VeldaLiaDatabaseOpenHelper.Companion.userCommunitiesColumnDbObjectChangeInc

import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.localdbmgr.dbObjects.AlertRule
import com.veldalia.localdbmgr.dbObjects.ChannelRule
import com.veldalia.localdbmgr.dbObjects.Community
import com.veldalia.localdbmgr.dbObjects.CrisisRule
import com.veldalia.localdbmgr.dbObjects.DBObjectType
import com.veldalia.localdbmgr.dbObjects.GeographicArea
import com.veldalia.localdbmgr.dbObjects.GeographicAreaPoint
import com.veldalia.localdbmgr.dbObjects.Group
import com.veldalia.localdbmgr.dbObjects.IncidentRule
import com.veldalia.localdbmgr.dbObjects.MetaData
import com.veldalia.localdbmgr.dbObjects.Qualification
import com.veldalia.localdbmgr.dbObjects.Right
import com.veldalia.localdbmgr.dbObjects.Role
import com.veldalia.localdbmgr.dbObjects.RoleInGroup
import com.veldalia.localdbmgr.dbObjects.User
import com.veldalia.localeventmgr.SdsNature
import com.veldalia.localeventmgr.events.Event
import com.veldalia.localeventmgr.events.SDS
import com.veldalia.mediamgr.media.DBObjectMedia
import com.veldalia.mediamgr.media.EventMedia
import com.veldalia.mediamgr.media.MediaType
import com.veldalia.security_plan.Guest
import com.veldalia.securityrulemgr.Answer
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog

import java.util.Calendar

/**
 * Only the creation of the single instance is synchronized; mDb and every method below take no
 * lock of their own, so calls from several threads share one SQLiteDatabase handle with no
 * ordering imposed by this class.
 */
class VeldaLiaDatabase : VeldaLiaDatabaseInterface {
    /**
     * Maps each table to the name used in SQL. onCreate, onUpgrade and deleteAll all iterate
     * values(), so an entry added here is dropped on upgrade and emptied by deleteAll
     * automatically, while creating it still depends on onCreate having a branch for it.
     */
    enum class TableName(val value : String) {
        COMMUNITY("Community"),
        USER("User"),
        ROLE("Role"),
        RIGHT("Right"),
        /**
         * The stored name differs from the enum name: GROUP is an SQL keyword, and an unquoted
         * table called Group would clash with it in the statements built here, so every statement
         * goes through value rather than name.
         */
        GROUP("GroupTable"),
        GEOGRAPHIC_AREA("GeographicArea"),
        ALERT_RULE("AlertRule"),
        CRISIS_RULE("CrisisRule"),
        INCIDENT_RULE("IncidentRule"),
        QUALIFICATION("Qualification"),
        CHANNEL_RULE("ChannelRule"),
        GEOGRAPHIC_AREA_POINT("GeographicAreaPoint"),
        ROLE_IN_GROUP("RoleInGroup"),
        QUALIFICATION_BY_ALERT("QualificationByAlert"),
        META_DATA("MetaData"),
        GUEST("Guest"),
        GUEST_BY_EVENT("GuestByEvent"),
        EVENT_ATTACHMENT("EventAttachment"),
        SDS("SDS"),
        EVENT("Event"),
        ANSWERS("Answers"),
        DB_OBJECT_MEDIA("DBObjectMedia"),
        SECURITY_RULES("SecurityRules"),
        USER_COMMUNITIES("UserCommunities");

        companion object {
            /**
             * Case-sensitive linear search over the stored names, not the enum names; e.g.
             * from("GroupTable") returns GROUP, while from("GROUP"), from("group") or any string
             * not in the list returns null.
             */
            fun from(value: String): TableName? = values().find { it.value == value }
        }
    }

    /**
     * The four rule kinds keep their group roles in the one RoleInGroup table and are told apart
     * by this number in its databaseRuleType column, so an alert rule and a crisis rule may share
     * an id without their rows mixing. The numbers are written to disk, so renumbering an entry
     * orphans existing rows unless the schema version is raised and the tables rebuilt.
     */
    enum class DatabaseRuleType(val value: Int) {
        ALERT_RULE(1),
        CRISIS_RULE(2),
        INCIDENT_RULE(3),
        CHANNEL_RULE(4)
    }

    // Database fields
    private var mDb: SQLiteDatabase? = null

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops
     * every table, so every local row is lost. Lowering it reaches SQLiteOpenHelper's default
     * onDowngrade, which throws an SQLiteException because no override exists here; open() catches
     * that and mDb stays null.
     */
    private val databaseVersion = 7
    /**
     * A relative file name, which SQLiteOpenHelper resolves against the context's database
     * directory; close() leaves the file in place, so data survives across open and close cycles.
     */
    private val databaseName = "VeldaLiaDatabase.sqlite.db"

    // Singleton implementation
    companion object {
        /**
         * Volatile makes a value written inside the lock visible to threads that read it outside
         * the lock, which the fast path of getInstance relies on.
         */
        @Volatile
        private var instance: VeldaLiaDatabase? = null

        /**
         * Double-checked locking: once instance is set, calls return it without entering
         * synchronized, and only first callers racing each other contend for the lock.
         */
        @JvmStatic
        fun getInstance(): VeldaLiaDatabase =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops a thread that waited behind the
                // first creator from building a second instance, and with it a second helper over
                // the same file.
                instance ?: VeldaLiaDatabase().also { instance = it }
            }
    }

    /**
     * The helper is built once, with whatever context VeldaLiaAppContext returns at the first
     * getInstance() call. No database file is touched until open().
     */
    private var mDBHelper: VeldaLiaDatabaseOpenHelper? = VeldaLiaDatabaseOpenHelper(VeldaLiaAppContext.getContext(), databaseName, databaseVersion)

    /**
     * SQLiteOpenHelper does the schema work lazily. When a connection is first requested, it
     * compares the file's stored version with the version passed in and calls onCreate for a fresh
     * file or onUpgrade for an older one, wrapping that call in a transaction. The null factory
     * argument selects the default cursor.
     */
    class VeldaLiaDatabaseOpenHelper(context: Context?, name: String, version: Int) :
        SQLiteOpenHelper(context, name, null, version) {
        // Each constant is at once the SQL column name in the CREATE statements, the key in
        // ContentValues and the name looked up in cursors. Renaming one keeps all three in step
        // for new files, while files already on disk keep the old column until databaseVersion is
        // raised and onUpgrade rebuilds them.
        companion object {
            /**
             * Community columns. id is declared INTEGER PRIMARY KEY, so inserting a community with
             * an existing id replaces the whole row; parentCommunityId refers to another Community
             * id by value only, with no foreign key for SQLite to check.
             */
            const val communityColumnId = "id"
            const val communityColumnChangeInc = "changeInc"
            const val communityColumnName = "name"
            const val communityColumnParentCommunityId = "parentCommunityId"
            const val communityColumnDisplayName = "displayName"
            const val communityColumnCommunityDescription = "communityDescription"
            const val communityColumnDateTime = "dateTime"

            /**
             * User columns. customerId is a TEXT column, unlike the numeric ids used elsewhere,
             * and is stored and read back as a string without conversion.
             */
            const val userColumnId = "id"
            const val userColumnChangeInc = "changeInc"
            const val userColumnLogin = "login"
            const val userColumnMailAddress = "mailAddress"
            const val userColumnPhoneNumber = "phoneNumber"
            const val userColumnDisplayName = "displayName"
            const val userColumnDateTime = "dateTime"
            const val userColumnCustomerID = "customerId"
            const val userColumnCustomerData = "customerData"

            /**
             * Role columns. Several groups reuse the same literals id, changeInc, name and
             * dateTime, so a constant from one group names the same-spelled column in any table,
             * and SQL resolves it against whichever table the statement names.
             */
            const val roleColumnId = "id"
            const val roleColumnChangeInc = "changeInc"
            const val roleColumnName = "name"
            const val roleColumnRoleDescription = "roleDescription"
            const val roleColumnDateTime = "dateTime"

            /**
             * Right columns. code is an INTEGER read back with getInt, while category, name and
             * description are free text.
             */
            const val rightColumnId = "id"
            const val rightColumnChangeInc = "changeInc"
            const val rightColumnCode = "code"
            const val rightColumnCategory = "category"
            const val rightColumnName = "name"
            const val rightColumnRightDescription = "rightDescription"
            const val rightColumnDateTime = "dateTime"

            /**
             * Columns of the table stored as GroupTable; communityId links a group to a Community
             * by id value only.
             */
            const val groupColumnId = "id"
            const val groupColumnChangeInc = "changeInc"
            const val groupColumnName = "name"
            const val groupColumnCommunityId = "communityId"
            const val groupColumnDisplayName = "displayName"
            const val groupColumnDateTime = "dateTime"

            /**
             * Geographic area columns. The centre coordinates and radius are REAL; pointNumber
             * sits on the area row, while the points themselves are kept in GeographicAreaPoint
             * under the area's id.
             */
            const val geographicAreaColumnId = "id"
            const val geographicAreaColumnChangeInc = "changeInc"
            const val geographicAreaColumnName = "name"
            const val geographicAreaColumnCommunityId = "communityId"
            const val geographicAreaColumnDisplayName = "displayName"
            const val geographicAreaColumnGeographicAreaDescription = "geographicAreaDescription"
            const val geographicAreaColumnCenterLatitude = "centerLatitude"
            const val geographicAreaColumnCenterLongitude = "centerLongitude"
            const val geographicAreaColumnRadius = "radius"
            const val geographicAreaColumnPointNumber = "pointNumber"
            const val geographicAreaColumnDateTime = "dateTime"

            /**
             * Alert rule columns. Each referenced object (the community, the source area, the
             * three destination areas and the calendar) is stored as an id paired with its
             * changeInc. Qualifications and group roles live in the QualificationByAlert and
             * RoleInGroup tables.
             */
            const val alertRuleColumnId = "id"
            const val alertRuleColumnChangeInc = "changeInc"
            const val alertRuleColumnName = "name"
            const val alertRuleColumnCommunityId = "communityId"
            const val alertRuleColumnCommunityChangeInc = "communityChangeInc"
            const val alertRuleColumnDisplayName = "displayName"
            const val alertRuleColumnAlertRuleDescription = "alertRuleDescription"
            const val alertRuleColumnGeographicAreaId = "geographicAreaId"
            const val alertRuleColumnGeographicAreaChangeInc = "geographicAreaChangeInc"
            const val alertRuleColumnDestL1GeographicAreaId = "destL1GeographicAreaId"
            const val alertRuleColumnDestL1GeographicAreaChangeInc = "destL1GeographicAreaChangeInc"
            const val alertRuleColumnDestL2GeographicAreaId = "destL2GeographicAreaId"
            const val alertRuleColumnDestL2GeographicAreaChangeInc = "destL2GeographicAreaChangeInc"
            const val alertRuleColumnDestL3GeographicAreaId = "destL3GeographicAreaId"
            const val alertRuleColumnDestL3GeographicAreaChangeInc = "destL3GeographicAreaChangeInc"
            const val alertRuleColumnCalendarId = "calendarId"
            const val alertRuleColumnCalendarChangeInc = "calendarChangeInc"
            const val alertRuleColumnLanguage = "language"
            const val alertRuleColumnPriority = "priority"
            const val alertRuleColumnCategory = "category"
            const val alertRuleColumnTriggerModes = "triggerModes"
            const val alertRuleColumnActionPlan = "actionPlan"
            const val alertRuleColumnSummary = "summary"
            const val alertRuleColumnMessages = "messages"
            const val alertRuleColumnForms = "forms"
            const val alertRuleColumnParameter1 = "parameter1"
            const val alertRuleColumnParameter2 = "parameter2"
            const val alertRuleColumnDateTime = "dateTime"

            /**
             * Crisis rule columns. As with alert rules, the referenced areas and the community are
             * stored as id and changeInc pairs, and group roles go to RoleInGroup under
             * CRISIS_RULE.
             */
            const val crisisRuleColumnId = "id"
            const val crisisRuleColumnChangeInc = "changeInc"
            const val crisisRuleColumnName = "name"
            const val crisisRuleColumnCommunityId = "communityId"
            const val crisisRuleColumnCommunityChangeInc = "communityChangeInc"
            const val crisisRuleColumnDisplayName = "displayName"
            const val crisisRuleColumnCrisisRuleDescription = "crisisRuleDescription"
            const val crisisRuleColumnSourceGroupGeographicAreaId = "sourceGroupGeographicAreaId"
            /**
             * The stored column is named sourceGroupGeographicAreaInc, not
             * sourceGroupGeographicAreaChangeInc. SQL and cursors only ever see this string, so
             * writes and reads agree, but hand-written queries must use the stored spelling.
             */
            const val crisisRuleColumnSourceGroupGeographicAreaChangeInc = "sourceGroupGeographicAreaInc"
            const val crisisRuleColumnDestGeographicAreaId = "destGeographicAreaId"
            const val crisisRuleColumnDestGeographicAreaChangeInc = "destGeographicAreaChangeInc"
            const val crisisRuleColumnPriority = "priority"
            const val crisisRuleColumnCategory = "category"
            const val crisisRuleColumnActionPlan = "actionPlan"
            const val crisisRuleColumnSummary = "summary"
            const val crisisRuleColumnMessages = "messages"
            const val crisisRuleColumnSoundConfiguration = "soundConfiguration"
            const val crisisRuleColumnColor = "color"
            const val crisisRuleColumnChannelMode = "channelMode"
            const val crisisRuleColumnDateTime = "dateTime"
            const val crisisRuleColumnForms = "forms"

            /**
             * Incident rule columns; group roles go to RoleInGroup under INCIDENT_RULE.
             */
            const val incidentRuleColumnId = "id"
            const val incidentRuleColumnChangeInc = "changeInc"
            const val incidentRuleColumnName = "name"
            const val incidentRuleColumnCommunityId = "communityId"
            const val incidentRuleColumnCommunityChangeInc = "communityChangeInc"
            const val incidentRuleColumnDisplayName = "displayName"
            /**
             * Stored as incidentRuleDescription, the spelling every statement and cursor lookup
             * uses.
             */
            const val incidentRuleColumnIncidentDescription = "incidentRuleDescription"
            const val incidentRuleColumnSourceGroupGeographicAreaId = "sourceGroupGeographicAreaId"
            /**
             * Same stored spelling as the matching crisis rule column:
             * sourceGroupGeographicAreaInc.
             */
            const val incidentRuleColumnSourceGroupGeographicAreaChangeInc = "sourceGroupGeographicAreaInc"
            const val incidentRuleColumnPriority = "priority"
            const val incidentRuleColumnForms = "forms"
            const val incidentRuleColumnCategory = "category"
            const val incidentRuleColumnActionPlan = "actionPlan"
            const val incidentRuleColumnSummary = "summary"
            const val incidentRuleColumnMessages = "messages"
            const val incidentRuleColumnSurveys = "surveys"
            const val incidentRuleColumnParameter1 = "parameter1"
            const val incidentRuleColumnParameter2 = "parameter2"
            const val incidentRuleColumnDateTime = "dateTime"

            /**
             * Qualification columns. qualificationId and iconId are INTEGER columns holding
             * byte-sized values, and getQualification narrows both with toByte on the way back.
             */
            const val qualificationColumnId = "id"
            const val qualificationColumnChangeInc = "changeInc"
            const val qualificationColumnQualificationId = "qualificationId"
            const val qualificationColumnIconId = "iconId"
            const val qualificationColumnLabel = "label"
            const val qualificationColumnDateTime = "dateTime"

            /**
             * Channel rule columns. mode holds the rule's modeByte and retentionPeriod an integer;
             * surveys, forms, messages and parameters are text passed through unchanged in both
             * directions.
             */
            const val channelRuleColumnId = "id"
            const val channelRuleColumnChangeInc = "changeInc"
            const val channelRuleColumnCommunityId = "communityId"
            const val channelRuleColumnCommunityChangeInc = "communityChangeInc"
            const val channelRuleColumnCategory = "category"
            const val channelRuleColumnDisplayName = "displayName"
            const val channelRuleColumnChannelRuleDescription = "channelRuleDescription"
            const val channelRuleColumnGeographicAreaId = "geographicAreaId"
            const val channelRuleColumnGeographicAreaChangeInc = "geographicAreaChangeInc"
            const val channelRuleColumnMode = "mode"
            const val channelRuleColumnRetentionPeriod = "retentionPeriod"
            const val channelRuleColumnSurveys = "surveys"
            const val channelRuleColumnForms = "forms"
            const val channelRuleColumnMessages = "messages"
            const val channelRuleColumnParameters = "parameters"
            const val channelRuleColumnDateTime = "dateTime"

            /**
             * GeographicAreaPoint has no primary key. geographicAreaId is the only link to the
             * area, and insert(geographicArea) replaces an area's points as a whole set.
             */
            const val geographicAreaPointColumnGeographicAreaId = "geographicAreaId"
            const val geographicAreaPointColumnPointNumber = "pointNumber"
            const val geographicAreaPointColumnLatitude = "latitude"
            const val geographicAreaPointColumnLongitude = "longitude"

            /**
             * RoleInGroup rows are found by the pair databaseRuleType and databaseRuleId. There is
             * no key, so insert(DatabaseRuleType, ...) deletes the rows for one rule before
             * rewriting them, and that delete is what keeps them from piling up.
             */
            const val roleInGroupColumnDatabaseRuleType = "databaseRuleType"
            const val roleInGroupColumnDatabaseRuleId = "databaseRuleId"
            const val roleInGroupColumnRole = "role"
            const val roleInGroupColumnGroupId = "groupId"
            const val roleInGroupColumnGroupChangeInc = "groupChangeInc"

            /**
             * QualificationByAlert links an alert rule id to qualification id and changeInc pairs.
             * It has no key and is rebuilt per rule in insert(alertRule).
             */
            const val qualificationByAlertColumnAlertRuleId = "alertRuleId"
            const val qualificationByAlertColumnQualificationId = "qualificationId"
            const val qualificationByAlertColumnQualificationChangeInc = "qualificationChangeInc"

            /**
             * Metadata rows are addressed by a DBObjectType value plus an object id, and each
             * carries both a string slot and an integer slot. With no key, insert(metaData)
             * appends and deleteAllMetaData clears an object's set.
             */
            const val metaDataColumnDbObjectType = "dbObjectType"
            const val metaDataColumnDbObjectId = "dbObjectId"
            const val metaDataColumnName = "name"
            const val metaDataColumnStringValue = "stringValue"
            const val metaDataColumnIntValue = "intValue"

            /**
             * Guest columns. id is the key, so the same guest written from several events keeps
             * one row.
             */
            const val guestColumnId = "id"
            const val guestColumnChangeInc = "changeInc"
            const val guestColumnLabel = "label"
            const val guestColumnType = "type"

            /**
             * GuestByEvent links an event id to guest id and changeInc pairs, with no key.
             */
            const val guestByEventColumnEventId = "eventId"
            const val guestByEventColumnGuestId = "guestId"
            const val guestByEventColumnGuestChangeInc = "guestChangeInc"

            /**
             * EventAttachment columns. The key is the pair (eventId, id), so one attachment id can
             * appear under several events, while a write with the same pair replaces its row.
             */
            const val eventAttachmentColumnEventId = "eventId"
            const val eventAttachmentColumnId = "id"
            const val eventAttachmentColumnDateTime = "dateTime"
            const val eventAttachmentColumnMediaFileSize = "mediaFileSize"
            const val eventAttachmentColumnType = "type"
            const val eventAttachmentColumnFileName = "fileName"
            const val eventAttachmentColumnThumbnailOfMediaId = "thumbnailOfMediaId"

            /**
             * SDS columns. eventId is the key, and it also ties an SDS row to its Answers and
             * EventAttachment rows.
             */
            const val sdsColumnEventId = "eventId"
            const val sdsColumnEventLocalId = "eventLocalId"
            const val sdsColumnValidityDateTime = "validityDateTime"
            const val sdsColumnSDSType = "sdsType"
            const val sdsColumnSDSContentType = "sdsContentType"
            const val sdsColumnOriginatorId = "originatorId"
            const val sdsColumnOriginatorChangeInc = "originatorChangeInc"
            const val sdsColumnDestinatorId = "destinatorId"
            const val sdsColumnDestinatorChangeInc = "destinatorChangeInc"
            const val sdsColumnEventDateTime = "eventDateTime"
            const val sdsColumnMessage = "message"
            const val sdsColumnAreaSelector = "areaSelector"
            const val sdsColumnAreaList = "areaList"
            const val sdsColumnReadDateTime = "readDateTime"
            const val sdsColumnReceiveDateTime = "receiveDateTime"
            const val sdsColumnDestUserNb = "destUserNb"
            const val sdsColumnReceiveUserNb = "receiveUserNb"
            const val sdsColumnReadUserNb = "readUserNb"
            const val sdsColumnRelativeEventType = "relativeEventType"
            const val sdsColumnRelativeEventId = "relativeEventId"
            const val sdsColumnNature = "nature"
            const val sdsColumnSDSReplyToId = "sdsReplyToId"
            const val sdsColumnSDSReplyToContent = "sdsReplyToContent"

            /**
             * Event columns. validityDateTime is compared against System.currentTimeMillis and
             * receiveDateTime defaults to the current millisecond time. In the queries below, 0 in
             * readDateTime means unread and 0 in validityDateTime means never expiring.
             */
            const val eventColumnEventId = "eventId"
            const val eventColumnEventDateTime = "eventDateTime"
            const val eventColumnValidityDateTime = "validityDateTime"
            const val eventColumnType = "type"
            const val eventColumnUserId = "userId"
            const val eventColumnUserChangeInc = "userChangeInc"
            const val eventColumnCommunityId = "communityId"
            const val eventColumnCommunityChangeInc = "communityChangeInc"
            const val eventColumnParameters = "parameters"
            const val eventColumnReceiveDateTime = "receiveDateTime"
            const val eventColumnReadDateTime = "readDateTime"
            const val eventColumnUnconcernedDateTime = "unconcernedDateTime"
            const val eventColumnRelativeEventType = "relativeEventType"
            const val eventColumnRelativeEventId = "relativeEventId"
            const val eventColumnItemId = "itemId"

            /**
             * Answers columns. With no key, the answers of one event are only grouped by eventId,
             * and repeated inserts add rows rather than replace them.
             */
            const val answersColumnEventId = "eventId"
            const val answersColumnId = "id"
            const val answersColumnLabel = "label"
            const val answersColumnColor = "color"

            /**
             * DBObjectMedia columns. mediaId is the key, and the owning object is named by its
             * dbObjectType and dbObjectId values.
             */
            const val dbObjectMediaColumnMediaId = "mediaId"
            const val dbObjectMediaColumnMediaChangeInc = "mediaChangeInc"
            const val dbObjectMediaColumnDBObjectType = "dbObjectType"
            const val dbObjectMediaColumnDBObjectId = "dbObjectId"
            const val dbObjectMediaColumnTitle = "title"
            const val dbObjectMediaColumnMediaDescription = "mediaDescription"
            const val dbObjectMediaColumnDate = "date"
            const val dbObjectMediaColumnVersion = "version"
            const val dbObjectMediaColumnCategory = "category"
            const val dbObjectMediaColumnSize = "size"
            const val dbObjectMediaColumnCommunityId = "communityId"
            const val dbObjectMediaColumnFileName = "fileName"
            const val dbObjectMediaColumnMediaType = "mediaType"

            /**
             * SecurityRules columns. Each row grants one group role on one object identified by
             * type, id and changeInc, with no key.
             */
            const val securityRulesColumnDbObjectType = "dbObjectType"
            const val securityRulesColumnDbObjectId = "dbObjectId"
            const val securityRulesColumnDbObjectChangeInc = "dbObjectChangeInc"
            const val securityRulesColumnGroupRole = "groupRole"

            /**
             * UserCommunities columns: only id and changeInc pairs, cleared and rebuilt as a whole
             * list.
             */
            const val userCommunitiesColumnDbObjectId = "dbObjectId"
            const val userCommunitiesColumnDbObjectChangeInc = "dbObjectChangeInc"
        }

        // Runs for a file with no version yet, and again from onUpgrade once every table is
        // dropped. Each statement uses IF NOT EXISTS, so running it over a partly built schema
        // only adds the missing tables and never alters an existing one.
        override fun onCreate(db: SQLiteDatabase) {
            val creationQueryPrefix = "CREATE TABLE IF NOT EXISTS "

            // Building the schema from TableName.values() keeps create, drop and deleteAll in
            // step, so every enum entry must get its own branch in this when.
            TableName.values().forEach { tableName ->
                when (tableName) {
                    TableName.COMMUNITY -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($communityColumnId INTEGER PRIMARY KEY, $communityColumnChangeInc INTEGER, $communityColumnName TEXT, " +
                                "$communityColumnParentCommunityId INTEGER, $communityColumnDisplayName TEXT, $communityColumnCommunityDescription TEXT, " +
                                "$communityColumnDateTime INTEGER);",
                    )

                    TableName.USER -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($userColumnId INTEGER PRIMARY KEY, $userColumnChangeInc INTEGER, $userColumnLogin TEXT, $userColumnMailAddress TEXT, " +
                                "$userColumnPhoneNumber TEXT, $userColumnDisplayName TEXT, $userColumnDateTime INTEGER, " +
                                "$userColumnCustomerID TEXT, $userColumnCustomerData TEXT);",
                    )

                    TableName.ROLE -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($roleColumnId INTEGER PRIMARY KEY, $roleColumnChangeInc INTEGER, $roleColumnName TEXT, " +
                                "$roleColumnRoleDescription TEXT, $roleColumnDateTime INTEGER);",
                    )

                    TableName.RIGHT -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($rightColumnId INTEGER PRIMARY KEY, $rightColumnChangeInc INTEGER, $rightColumnCode INTEGER, $rightColumnCategory TEXT, " +
                                "$rightColumnName TEXT, $rightColumnRightDescription TEXT," +
                                "$rightColumnDateTime INTEGER);",
                    )

                    TableName.GROUP -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($groupColumnId INTEGER PRIMARY KEY, $groupColumnChangeInc INTEGER, $groupColumnName TEXT, " +
                                "$groupColumnCommunityId INTEGER, $groupColumnDisplayName TEXT, $groupColumnDateTime INTEGER);",
                    )

                    TableName.GEOGRAPHIC_AREA -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($geographicAreaColumnId INTEGER PRIMARY KEY, $geographicAreaColumnChangeInc INTEGER, $geographicAreaColumnName TEXT, " +
                                "$geographicAreaColumnCommunityId INTEGER, $geographicAreaColumnDisplayName TEXT, " +
                                "$geographicAreaColumnGeographicAreaDescription TEXT, $geographicAreaColumnCenterLatitude REAL, " +
                                "$geographicAreaColumnCenterLongitude REAL, $geographicAreaColumnRadius REAL, $geographicAreaColumnPointNumber INTEGER, " +
                                "$geographicAreaColumnDateTime INTEGER);",
                    )

                    // Column order here sets the order in the file, but every reader looks columns
                    // up by name through getColumnIndex, so reordering or appending columns needs
                    // no change in getAlertRule.
                    TableName.ALERT_RULE -> db.execSQL(
                        (creationQueryPrefix +
                                tableName.value +
                                "($alertRuleColumnId INTEGER PRIMARY KEY, " +
                                "$alertRuleColumnChangeInc INTEGER, " +
                                "$alertRuleColumnName TEXT, " +
                                "$alertRuleColumnCommunityId INTEGER, " +
                                "$alertRuleColumnCommunityChangeInc INTEGER, " +
                                "$alertRuleColumnDisplayName TEXT, " +
                                "$alertRuleColumnAlertRuleDescription TEXT, " +
                                "$alertRuleColumnGeographicAreaId INTEGER, " +
                                "$alertRuleColumnGeographicAreaChangeInc INTEGER, " +
                                "$alertRuleColumnDestL1GeographicAreaId INTEGER, " +
                                "$alertRuleColumnDestL1GeographicAreaChangeInc INTEGER, " +
                                "$alertRuleColumnDestL2GeographicAreaId INTEGER, " +
                                "$alertRuleColumnDestL2GeographicAreaChangeInc INTEGER, " +
                                "$alertRuleColumnDestL3GeographicAreaId INTEGER, " +
                                "$alertRuleColumnDestL3GeographicAreaChangeInc INTEGER, " +
                                "$alertRuleColumnCalendarId INTEGER, " +
                                "$alertRuleColumnCalendarChangeInc INTEGER, " +
                                "$alertRuleColumnLanguage TEXT, " +
                                "$alertRuleColumnPriority INTEGER, " +
                                "$alertRuleColumnCategory TEXT, " +
                                "$alertRuleColumnTriggerModes TEXT, " +
                                "$alertRuleColumnActionPlan TEXT, " +
                                "$alertRuleColumnSummary TEXT, " +
                                "$alertRuleColumnMessages TEXT, " +
                                "$alertRuleColumnForms TEXT, " +
                                "$alertRuleColumnParameter1 TEXT, " +
                                "$alertRuleColumnParameter2 TEXT, " +
                                        "$alertRuleColumnDateTime INTEGER);"),
                    )

                    TableName.CRISIS_RULE -> db.execSQL(
                        (creationQueryPrefix +
                                tableName.value +
                                "($crisisRuleColumnId INTEGER PRIMARY KEY, " +
                                "$crisisRuleColumnChangeInc INTEGER, " +
                                "$crisisRuleColumnName TEXT, " +
                                "$crisisRuleColumnCommunityId INTEGER, " +
                                "$crisisRuleColumnCommunityChangeInc INTEGER, " +
                                "$crisisRuleColumnDisplayName TEXT, " +
                                "$crisisRuleColumnCrisisRuleDescription TEXT, " +
                                "$crisisRuleColumnSourceGroupGeographicAreaId INTEGER, " +
                                "$crisisRuleColumnSourceGroupGeographicAreaChangeInc INTEGER, " +
                                "$crisisRuleColumnDestGeographicAreaId INTEGER, " +
                                "$crisisRuleColumnDestGeographicAreaChangeInc INTEGER, " +
                                "$crisisRuleColumnPriority INTEGER, " +
                                "$crisisRuleColumnCategory TEXT, " +
                                "$crisisRuleColumnActionPlan TEXT, " +
                                "$crisisRuleColumnSummary TEXT, " +
                                "$crisisRuleColumnMessages TEXT, " +
                                "$crisisRuleColumnSoundConfiguration TEXT, " +
                                "$crisisRuleColumnColor TEXT, " +
                                "$crisisRuleColumnChannelMode INTEGER, " +
                                "$crisisRuleColumnDateTime INTEGER, " +
                                "$crisisRuleColumnForms TEXT);"),
                    )

                    TableName.INCIDENT_RULE -> db.execSQL(
                        (creationQueryPrefix +
                                tableName.value +
                                "($incidentRuleColumnId INTEGER PRIMARY KEY, " +
                                "$incidentRuleColumnChangeInc INTEGER, " +
                                "$incidentRuleColumnName TEXT, " +
                                "$incidentRuleColumnCommunityId INTEGER, " +
                                "$incidentRuleColumnCommunityChangeInc INTEGER, " +
                                "$incidentRuleColumnDisplayName TEXT, " +
                                "$incidentRuleColumnIncidentDescription TEXT, " +
                                "$incidentRuleColumnSourceGroupGeographicAreaId INTEGER, " +
                                "$incidentRuleColumnSourceGroupGeographicAreaChangeInc INTEGER, " +
                                "$incidentRuleColumnPriority INTEGER, " +
                                "$incidentRuleColumnForms TEXT, " +
                                "$incidentRuleColumnCategory TEXT, " +
                                "$incidentRuleColumnActionPlan TEXT, " +
                                "$incidentRuleColumnSummary TEXT, " +
                                "$incidentRuleColumnMessages TEXT, " +
                                "$incidentRuleColumnSurveys TEXT, " +
                                "$incidentRuleColumnParameter1 TEXT, " +
                                "$incidentRuleColumnParameter2 TEXT, " +
                                        "$incidentRuleColumnDateTime INTEGER);"),
                    )

                    TableName.QUALIFICATION -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($qualificationColumnId INTEGER PRIMARY KEY, $qualificationColumnChangeInc INTEGER, " +
                                "$qualificationColumnQualificationId INTEGER, $qualificationColumnIconId INTEGER, " +
                                "$qualificationColumnLabel TEXT, $qualificationColumnDateTime INTEGER);",
                    )

                    TableName.CHANNEL_RULE -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($channelRuleColumnId INTEGER PRIMARY KEY, $channelRuleColumnChangeInc INTEGER, " +
                                "$channelRuleColumnCommunityId INTEGER, $channelRuleColumnCommunityChangeInc INTEGER, " +
                                "$channelRuleColumnCategory TEXT, $channelRuleColumnDisplayName TEXT, " +
                                "$channelRuleColumnChannelRuleDescription TEXT, $channelRuleColumnGeographicAreaId INTEGER, " +
                                "$channelRuleColumnGeographicAreaChangeInc INTEGER, $channelRuleColumnMode INTEGER, " +
                                "$channelRuleColumnRetentionPeriod INTEGER, $channelRuleColumnSurveys TEXT, " +
                                "$channelRuleColumnForms TEXT, $channelRuleColumnMessages TEXT, " +
                                "$channelRuleColumnParameters TEXT, $channelRuleColumnDateTime INTEGER);",
                    )

                    // No primary key, so SQLite adds its own hidden rowid and the REPLACE policy
                    // in insert never finds a conflict for these rows; each insert appends.
                    TableName.GEOGRAPHIC_AREA_POINT -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($geographicAreaPointColumnGeographicAreaId INTEGER, " +
                                "$geographicAreaPointColumnPointNumber INTEGER, " +
                                "$geographicAreaPointColumnLatitude REAL, " +
                                "$geographicAreaPointColumnLongitude REAL);",
                    )

                    // Also keyless; the combination of rule type and rule id is the logical owner
                    // of each row.
                    TableName.ROLE_IN_GROUP -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($roleInGroupColumnDatabaseRuleType INTEGER, " +
                                "$roleInGroupColumnDatabaseRuleId INTEGER, " +
                                "$roleInGroupColumnRole INTEGER, " +
                                "$roleInGroupColumnGroupId INTEGER, " +
                                "$roleInGroupColumnGroupChangeInc INTEGER);",
                    )

                    TableName.QUALIFICATION_BY_ALERT -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($qualificationByAlertColumnAlertRuleId INTEGER, " +
                                "$qualificationByAlertColumnQualificationId INTEGER, " +
                                "$qualificationByAlertColumnQualificationChangeInc INTEGER);",
                    )

                    TableName.META_DATA -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($metaDataColumnDbObjectType INTEGER, " +
                                "$metaDataColumnDbObjectId INTEGER, " +
                                "$metaDataColumnName TEXT, " +
                                "$metaDataColumnStringValue TEXT, " +
                                "$metaDataColumnIntValue INTEGER);",
                    )

                    TableName.GUEST -> db.execSQL(
                        creationQueryPrefix + tableName.value + "($guestColumnId INTEGER PRIMARY KEY, " +
                                "$guestColumnChangeInc INTEGER, $guestColumnLabel TEXT, $guestColumnType TEXT);",
                    )

                    TableName.GUEST_BY_EVENT -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($guestByEventColumnEventId INTEGER, " +
                                "$guestByEventColumnGuestId INTEGER, " +
                                "$guestByEventColumnGuestChangeInc INTEGER);",
                    )

                    // The key is declared as a table constraint over two columns. That lets insert
                    // with CONFLICT_REPLACE overwrite one attachment of one event, and lets
                    // updateEvent target it by both values.
                    TableName.EVENT_ATTACHMENT -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($eventAttachmentColumnEventId INTEGER, " +
                                "$eventAttachmentColumnId INTEGER, " +
                                "$eventAttachmentColumnDateTime INTEGER, " +
                                "$eventAttachmentColumnMediaFileSize INTEGER, " +
                                "$eventAttachmentColumnType TEXT, " +
                                "$eventAttachmentColumnFileName TEXT, " +
                                "$eventAttachmentColumnThumbnailOfMediaId INTEGER, " +
                                "PRIMARY KEY ($eventAttachmentColumnEventId, $eventAttachmentColumnId));",
                    )

                    // As INTEGER PRIMARY KEY, eventId becomes SQLite's rowid alias and holds a
                    // signed 64-bit value, which matches the Kotlin Long the code passes in.
                    TableName.SDS -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($sdsColumnEventId INTEGER PRIMARY KEY, " +
                                "$sdsColumnEventLocalId INTEGER, " +
                                "$sdsColumnValidityDateTime INTEGER, " +
                                "$sdsColumnSDSType INTEGER, " +
                                "$sdsColumnSDSContentType INTEGER, " +
                                "$sdsColumnOriginatorId INTEGER, " +
                                "$sdsColumnOriginatorChangeInc INTEGER, " +
                                "$sdsColumnDestinatorId INTEGER, " +
                                "$sdsColumnDestinatorChangeInc INTEGER, " +
                                "$sdsColumnEventDateTime INTEGER, " +
                                "$sdsColumnMessage TEXT, " +
                                "$sdsColumnAreaSelector INTEGER, " +
                                "$sdsColumnAreaList TEXT, " +
                                "$sdsColumnReadDateTime INTEGER, " +
                                "$sdsColumnReceiveDateTime INTEGER, " +
                                "$sdsColumnDestUserNb INTEGER, " +
                                "$sdsColumnReceiveUserNb INTEGER, " +
                                "$sdsColumnReadUserNb INTEGER, " +
                                "$sdsColumnRelativeEventType INTEGER, " +
                                "$sdsColumnRelativeEventId INTEGER, " +
                                "$sdsColumnNature INTEGER, " +
                                "$sdsColumnSDSReplyToId INTEGER, " +
                                "$sdsColumnSDSReplyToContent TEXT);",
                    )

                    // Same rowid alias as SDS; getLastEventId reads MAX over this column and
                    // deleteEvent removes rows by it.
                    TableName.EVENT -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($eventColumnEventId INTEGER PRIMARY KEY, " +
                                "$eventColumnEventDateTime INTEGER, " +
                                "$eventColumnValidityDateTime INTEGER, " +
                                "$eventColumnType INTEGER, " +
                                "$eventColumnUserId INTEGER, " +
                                "$eventColumnUserChangeInc INTEGER, " +
                                "$eventColumnCommunityId INTEGER, " +
                                "$eventColumnCommunityChangeInc INTEGER, " +
                                "$eventColumnParameters TEXT, " +
                                "$eventColumnReceiveDateTime INTEGER, " +
                                "$eventColumnReadDateTime INTEGER, " +
                                "$eventColumnUnconcernedDateTime INTEGER, " +
                                "$eventColumnRelativeEventType INTEGER, " +
                                "$eventColumnRelativeEventId INTEGER, " +
                                "$eventColumnItemId INTEGER);",
                    )

                    // No key; getSDSAnswerList fetches rows by eventId and deleteEvent removes
                    // them the same way.
                    TableName.ANSWERS -> db.execSQL(
                        creationQueryPrefix + tableName.value +
                                "($answersColumnEventId INTEGER, " +
                                "$answersColumnId INTEGER, " +
                                "$answersColumnLabel TEXT, " +
                                "$answersColumnColor TEXT);",
                    )

                    // mediaId is the only key, so a media row is replaced by id alone, whatever
                    // object it is attached to.
                    TableName.DB_OBJECT_MEDIA -> db.execSQL(
                        creationQueryPrefix + tableName.value +
                                "($dbObjectMediaColumnMediaId INTEGER PRIMARY KEY, " +
                                "$dbObjectMediaColumnMediaChangeInc INTEGER, " +
                                "$dbObjectMediaColumnDBObjectType INTEGER, " +
                                "$dbObjectMediaColumnDBObjectId INTEGER, " +
                                "$dbObjectMediaColumnTitle TEXT, " +
                                "$dbObjectMediaColumnMediaDescription TEXT, " +
                                "$dbObjectMediaColumnDate INTEGER, " +
                                "$dbObjectMediaColumnVersion TEXT, " +
                                "$dbObjectMediaColumnCategory TEXT, " +
                                "$dbObjectMediaColumnSize INTEGER, " +
                                "$dbObjectMediaColumnCommunityId INTEGER, " +
                                "$dbObjectMediaColumnFileName TEXT, " +
                                "$dbObjectMediaColumnMediaType TEXT);",
                    )

                    TableName.SECURITY_RULES -> db.execSQL(
                        creationQueryPrefix + tableName.value +
                                "($securityRulesColumnDbObjectType INTEGER, " +
                                "$securityRulesColumnDbObjectId INTEGER, " +
                                "$securityRulesColumnDbObjectChangeInc INTEGER, " +
                                "$securityRulesColumnGroupRole INTEGER);",
                    )

                    TableName.USER_COMMUNITIES -> db.execSQL(
                        creationQueryPrefix +
                                tableName.value +
                                "($userCommunitiesColumnDbObjectId INTEGER, " +
                                "$userCommunitiesColumnDbObjectChangeInc INTEGER);",
                    )
                }
            }
        }

        // Treats every version step alike, whatever oldVersion is: all tables are dropped and
        // recreated empty, with no migration. Example: a file at version 6 opened with
        // databaseVersion 7 comes back with every table present and no rows.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            VeldaLiaLog.w("VeldaLiaDatabaseOpenHelper.onUpgrade : upgrade database from v$oldVersion to v$newVersion")

            // IF EXISTS keeps the drop from failing when a table listed in TableName is absent
            // from the older file.
            TableName.values().forEach { tableName ->
                db.execSQL("DROP TABLE IF EXISTS " + tableName.value + ";")
            }

            // onCreate works on the same db object, so drop and create happen inside the one
            // transaction SQLiteOpenHelper opens around onUpgrade.
            onCreate(db)
        }
    }

    /**
     * A second call while mDb is set only logs and keeps the current handle. Getting
     * writableDatabase is the point where SQLiteOpenHelper runs onCreate or onUpgrade, so schema
     * errors surface here.
     */
    override fun open() {
        if (mDb != null) {
            VeldaLiaLog.w("VeldaLiaDatabase.open - Warning : The database is already open")
        } else {
            try {
                // If the helper throws, for example on a downgrade, mDb stays null and every later
                // call takes its null-database path; the caller learns of this only through the
                // log.
                mDb = mDBHelper?.writableDatabase
            } catch (e: SQLiteException) {
                VeldaLiaLog.e("VeldaLiaDatabase.open - Error : Unable to open the database $databaseName - ", e)
            }
        }
    }

    /**
     * Closing releases the handle. Clearing mDb afterwards makes later calls take their
     * null-database paths until open() runs again and fetches a handle from the same helper.
     */
    override fun close() {
        if (mDb != null) {
            mDb?.close()
        }
        mDb = null
    }

    /**
     * Flattens the user into one ContentValues keyed by the shared column constants, and the
     * private insert then replaces any User row with the same id. REPLACE deletes the old row
     * before inserting, so a property left null comes back as NULL rather than keeping its old
     * value.
     */
    override fun insert(user: User) {
        val userCv = ContentValues()
        userCv.put(userColumnId, user.id)
        userCv.put(userColumnChangeInc, user.changeInc)
        userCv.put(userColumnLogin, user.login)
        userCv.put(userColumnMailAddress, user.mailAddress)
        userCv.put(userColumnPhoneNumber, user.phoneNumber)
        userCv.put(userColumnDisplayName, user.displayName)
        userCv.put(userColumnDateTime, user.dateTime)
        userCv.put(userColumnCustomerID, user.customerId)
        userCv.put(userColumnCustomerData, user.customerData)

        insert(TableName.USER, userCv)
    }

    /**
     * Same replace-by-id flow as insert(user). The object's description lands in the
     * communityDescription column and is read back into description by getCommunity.
     */
    override fun insert(community: Community) {
        val communityCv = ContentValues()
        communityCv.put(communityColumnId, community.id)
        communityCv.put(communityColumnChangeInc, community.changeInc)
        communityCv.put(communityColumnName, community.name)
        communityCv.put(communityColumnParentCommunityId, community.parentCommunityId)
        communityCv.put(communityColumnDisplayName, community.displayName)
        communityCv.put(communityColumnCommunityDescription, community.description)
        communityCv.put(communityColumnDateTime, community.dateTime)

        insert(TableName.COMMUNITY, communityCv)
    }

    /**
     * Role rows have no child tables, so writing the single row is the whole update.
     */
    override fun insert(role: Role) {
        val roleCv = ContentValues()
        roleCv.put(roleColumnId, role.id)
        roleCv.put(roleColumnChangeInc, role.changeInc)
        roleCv.put(roleColumnName, role.name)
        roleCv.put(roleColumnRoleDescription, role.description)
        roleCv.put(roleColumnDateTime, role.dateTime)

        insert(TableName.ROLE, roleCv)
    }

    /**
     * Rights are replaced by id like the other keyed objects, with no child rows to rebuild.
     */
    override fun insert(right: Right) {
        val rightCv = ContentValues()
        rightCv.put(rightColumnId, right.id)
        rightCv.put(rightColumnChangeInc, right.changeInc)
        rightCv.put(rightColumnCode, right.code)
        rightCv.put(rightColumnCategory, right.category)
        rightCv.put(rightColumnName, right.name)
        rightCv.put(rightColumnRightDescription, right.description)
        rightCv.put(userColumnDateTime, right.dateTime)

        insert(TableName.RIGHT, rightCv)
    }

    /**
     * Groups are replaced by id. The RoleInGroup rows that name a group are written by the rule
     * inserts, not here.
     */
    override fun insert(group: Group) {
        val groupCv = ContentValues()
        groupCv.put(groupColumnId, group.id)
        groupCv.put(groupColumnChangeInc, group.changeInc)
        groupCv.put(groupColumnName, group.name)
        groupCv.put(groupColumnCommunityId, group.communityId)
        groupCv.put(groupColumnDisplayName, group.displayName)
        groupCv.put(groupColumnDateTime, group.dateTime)

        insert(TableName.GROUP, groupCv)
    }

    /**
     * Writes the area row, then rebuilds its points. Deleting by area id before inserting is what
     * stops a re-sent area from keeping stale points, because GeographicAreaPoint has no key for
     * REPLACE to match. The area write, the delete and each point insert are separate statements,
     * so a point insert that fails, which the private insert only logs, leaves the area with fewer
     * points than its list.
     */
    override fun insert(geographicArea: GeographicArea) {
        val geographicAreaCv = ContentValues()
        geographicAreaCv.put(geographicAreaColumnId, geographicArea.id)
        geographicAreaCv.put(geographicAreaColumnChangeInc, geographicArea.changeInc)
        geographicAreaCv.put(geographicAreaColumnName, geographicArea.name)
        geographicAreaCv.put(geographicAreaColumnCommunityId, geographicArea.communityId)
        geographicAreaCv.put(geographicAreaColumnDisplayName, geographicArea.displayName)
        geographicAreaCv.put(geographicAreaColumnGeographicAreaDescription, geographicArea.description)
        geographicAreaCv.put(geographicAreaColumnCenterLatitude, geographicArea.centerLatitude)
        geographicAreaCv.put(geographicAreaColumnCenterLongitude, geographicArea.centerLongitude)
        geographicAreaCv.put(geographicAreaColumnRadius, geographicArea.radius)
        geographicAreaCv.put(geographicAreaColumnPointNumber, geographicArea.pointNumber)
        geographicAreaCv.put(geographicAreaColumnDateTime, geographicArea.dateTime)

        // Runs before the point delete below. That delete uses the area id directly, so it does
        // not depend on this insert having succeeded.
        insert(TableName.GEOGRAPHIC_AREA, geographicAreaCv)

        // we first delete all related geographic area points
        mDb?.delete(
            TableName.GEOGRAPHIC_AREA_POINT.value,
            "$geographicAreaPointColumnGeographicAreaId = ${geographicArea.id}",
            null,
        )

        // now we insert every points
        for ((i, point) in geographicArea.geographicAreaPoints.withIndex()) {
            // Each row carries the parent area id and the point's own pointNumber, not the loop
            // position; e.g. points numbered 1, 2 and 3 are stored as 1, 2 and 3 whatever order
            // the list holds them in.
            val geographicAreaPointCv = ContentValues()
            geographicAreaPointCv.put(geographicAreaPointColumnGeographicAreaId, geographicArea.id)
            geographicAreaPointCv.put(geographicAreaPointColumnPointNumber, point.pointNumber)
            geographicAreaPointCv.put(geographicAreaPointColumnLatitude, point.latitude)
            geographicAreaPointCv.put(geographicAreaPointColumnLongitude, point.longitude)

            insert(TableName.GEOGRAPHIC_AREA_POINT, geographicAreaPointCv)
        }
    }

    /**
     * Replaces the alert rule row, then rebuilds both of its link sets, qualifications and group
     * roles, by deleting the rule's rows and inserting the current lists.
     */
    override fun insert(alertRule: AlertRule) {
        val alertRuleCv = ContentValues()
        alertRuleCv.put(alertRuleColumnId, alertRule.id)
        alertRuleCv.put(alertRuleColumnChangeInc, alertRule.changeInc)
        alertRuleCv.put(alertRuleColumnName, alertRule.name)
        alertRuleCv.put(alertRuleColumnCommunityId, alertRule.communityId)
        alertRuleCv.put(alertRuleColumnCommunityChangeInc, alertRule.communityChangeInc)
        alertRuleCv.put(alertRuleColumnDisplayName, alertRule.displayName)
        alertRuleCv.put(alertRuleColumnAlertRuleDescription, alertRule.description)
        alertRuleCv.put(alertRuleColumnGeographicAreaId, alertRule.geographicAreaId)
        alertRuleCv.put(alertRuleColumnGeographicAreaChangeInc, alertRule.geographicAreaChangeInc)
        alertRuleCv.put(alertRuleColumnDestL1GeographicAreaId, alertRule.destL1GeographicAreaId)
        alertRuleCv.put(alertRuleColumnDestL1GeographicAreaChangeInc, alertRule.destL1GeographicAreaChangeInc)
        alertRuleCv.put(alertRuleColumnDestL2GeographicAreaId, alertRule.destL2GeographicAreaId)
        alertRuleCv.put(alertRuleColumnDestL2GeographicAreaChangeInc, alertRule.destL2GeographicAreaChangeInc)
        alertRuleCv.put(alertRuleColumnDestL3GeographicAreaId, alertRule.destL3GeographicAreaId)
        alertRuleCv.put(alertRuleColumnDestL3GeographicAreaChangeInc, alertRule.destL3GeographicAreaChangeInc)
        alertRuleCv.put(alertRuleColumnCalendarId, alertRule.calendarId)
        alertRuleCv.put(alertRuleColumnCalendarChangeInc, alertRule.calendarChangeInc)
        alertRuleCv.put(alertRuleColumnLanguage, alertRule.language)
        alertRuleCv.put(alertRuleColumnPriority, alertRule.priority)
        alertRuleCv.put(alertRuleColumnCategory, alertRule.category)
        alertRuleCv.put(alertRuleColumnTriggerModes, alertRule.triggerModes)
        alertRuleCv.put(alertRuleColumnActionPlan, alertRule.actionPlan)
        alertRuleCv.put(alertRuleColumnSummary, alertRule.summary)
        alertRuleCv.put(alertRuleColumnMessages, alertRule.messages)
        alertRuleCv.put(alertRuleColumnForms, alertRule.forms)
        alertRuleCv.put(alertRuleColumnParameter1, alertRule.parameter1)
        alertRuleCv.put(alertRuleColumnParameter2, alertRule.parameter2)
        alertRuleCv.put(alertRuleColumnDateTime, alertRule.dateTime)

        // The rule row goes first. The qualification delete that follows keys on alertRule.id
        // alone, so links from an earlier write of the same rule are removed even when the new
        // list is shorter.
        insert(TableName.ALERT_RULE, alertRuleCv)

        // we first delete all related alert rule / qualification data
        mDb?.delete(
            TableName.QUALIFICATION_BY_ALERT.value,
            "$qualificationByAlertColumnAlertRuleId = ${alertRule.id}",
            null,
        )

        // now we insert every qualification
        for (i in alertRule.qualificationObjectIds.withIndex()) {
            // One row per qualification, holding the database id and changeInc read from its
            // AttrObjectId; getAlertRule rebuilds the same pairs. An empty list leaves the rule
            // with no rows here.
            val qualificationByAlertCv = ContentValues()
            qualificationByAlertCv.put(qualificationByAlertColumnAlertRuleId, alertRule.id)
            qualificationByAlertCv.put(qualificationByAlertColumnQualificationId, i.value.objectDbId())
            qualificationByAlertCv.put(qualificationByAlertColumnQualificationChangeInc, i.value.objectChangeInc())

            insert(TableName.QUALIFICATION_BY_ALERT, qualificationByAlertCv)
        }

        // Hands the group roles to the shared rebuild helper under ALERT_RULE; crisis, incident
        // and channel rules call it with their own type, so their rows stay apart.
        insert(DatabaseRuleType.ALERT_RULE, alertRule.id, alertRule.groupsByRoleList)
    }

    /**
     * Crisis rules have no qualification table, so only the RoleInGroup rows follow the rule row.
     */
    override fun insert(crisisRule: CrisisRule) {
        val crisisRuleCv = ContentValues()
        crisisRuleCv.put(crisisRuleColumnId, crisisRule.id)
        crisisRuleCv.put(crisisRuleColumnChangeInc, crisisRule.changeInc)
        crisisRuleCv.put(crisisRuleColumnName, crisisRule.name)
        crisisRuleCv.put(crisisRuleColumnCommunityId, crisisRule.communityId)
        crisisRuleCv.put(crisisRuleColumnCommunityChangeInc, crisisRule.communityChangeInc)
        crisisRuleCv.put(crisisRuleColumnDisplayName, crisisRule.displayName)
        crisisRuleCv.put(crisisRuleColumnCrisisRuleDescription, crisisRule.description)
        crisisRuleCv.put(crisisRuleColumnSourceGroupGeographicAreaId, crisisRule.sourceGroupGeographicAreaId)
        crisisRuleCv.put(crisisRuleColumnSourceGroupGeographicAreaChangeInc, crisisRule.sourceGroupGeographicAreaChangeInc)
        crisisRuleCv.put(crisisRuleColumnDestGeographicAreaId, crisisRule.destGeographicAreaId)
        crisisRuleCv.put(crisisRuleColumnDestGeographicAreaChangeInc, crisisRule.destGeographicAreaChangeInc)
        crisisRuleCv.put(crisisRuleColumnPriority, crisisRule.priority)
        crisisRuleCv.put(crisisRuleColumnCategory, crisisRule.category)
        crisisRuleCv.put(crisisRuleColumnActionPlan, crisisRule.actionPlan)
        crisisRuleCv.put(crisisRuleColumnSummary, crisisRule.summary)
        crisisRuleCv.put(crisisRuleColumnMessages, crisisRule.messages)
        // The sound configuration is stored as the object's string form and read back into
        // soundConfigurationString; any parsing is left to CrisisRule.
        crisisRuleCv.put(crisisRuleColumnSoundConfiguration, crisisRule.soundConfigurationString)
        crisisRuleCv.put(crisisRuleColumnColor, crisisRule.color)
        crisisRuleCv.put(crisisRuleColumnChannelMode, crisisRule.channelMode)
        crisisRuleCv.put(crisisRuleColumnDateTime, crisisRule.dateTime)
        crisisRuleCv.put(crisisRuleColumnForms, crisisRule.forms)

        insert(TableName.CRISIS_RULE, crisisRuleCv)
        insert(DatabaseRuleType.CRISIS_RULE, crisisRule.id, crisisRule.groupsByRoleList)
    }

    /**
     * Same pattern as insert(crisisRule): the row by id, then its RoleInGroup rows under
     * INCIDENT_RULE.
     */
    override fun insert(incidentRule: IncidentRule) {
        val incidentRuleCv = ContentValues()
        incidentRuleCv.put(incidentRuleColumnId, incidentRule.id)
        incidentRuleCv.put(incidentRuleColumnChangeInc, incidentRule.changeInc)
        incidentRuleCv.put(incidentRuleColumnName, incidentRule.name)
        incidentRuleCv.put(incidentRuleColumnCommunityId, incidentRule.communityId)
        incidentRuleCv.put(incidentRuleColumnCommunityChangeInc, incidentRule.communityChangeInc)
        incidentRuleCv.put(incidentRuleColumnDisplayName, incidentRule.displayName)
        incidentRuleCv.put(incidentRuleColumnIncidentDescription, incidentRule.description)
        incidentRuleCv.put(incidentRuleColumnSourceGroupGeographicAreaId, incidentRule.sourceGroupGeographicAreaId)
        incidentRuleCv.put(incidentRuleColumnSourceGroupGeographicAreaChangeInc, incidentRule.sourceGroupGeographicAreaChangeInc)
        incidentRuleCv.put(incidentRuleColumnPriority, incidentRule.priority)
        // The object's form property is written to the forms column and read back into form by
        // getIncidentRule.
        incidentRuleCv.put(incidentRuleColumnForms, incidentRule.form)
        incidentRuleCv.put(incidentRuleColumnCategory, incidentRule.category)
        incidentRuleCv.put(incidentRuleColumnActionPlan, incidentRule.actionPlan)
        incidentRuleCv.put(incidentRuleColumnSummary, incidentRule.summary)
        incidentRuleCv.put(incidentRuleColumnMessages, incidentRule.messages)
        incidentRuleCv.put(incidentRuleColumnSurveys, incidentRule.surveys)
        incidentRuleCv.put(incidentRuleColumnParameter1, incidentRule.parameter1)
        incidentRuleCv.put(incidentRuleColumnParameter2, incidentRule.parameter2)
        incidentRuleCv.put(incidentRuleColumnDateTime, incidentRule.dateTime)

        insert(TableName.INCIDENT_RULE, incidentRuleCv)
        insert(DatabaseRuleType.INCIDENT_RULE, incidentRule.id, incidentRule.groupsByRoleList)
    }

    /**
     * Qualifications are plain keyed rows. The alert links that point at them live in
     * QualificationByAlert and are written from insert(alertRule).
     */
    override fun insert(qualification: Qualification) {
        val qualificationCv = ContentValues()
        qualificationCv.put(qualificationColumnId, qualification.id)
        qualificationCv.put(qualificationColumnChangeInc, qualification.changeInc)
        qualificationCv.put(qualificationColumnQualificationId, qualification.qualificationId)
        // The icon is stored as its enum value, and getQualification turns it back with
        // QualificationIcon.fromValue after narrowing it to a byte.
        qualificationCv.put(qualificationColumnIconId, qualification.iconId.value)
        qualificationCv.put(qualificationColumnLabel, qualification.label)
        qualificationCv.put(qualificationColumnDateTime, qualification.dateTime)

        insert(TableName.QUALIFICATION, qualificationCv)
    }

    /**
     * Writes the row by id, then the RoleInGroup rows under CHANNEL_RULE.
     */
    override fun insert(channelRule: ChannelRule) {
        val channelRuleCv = ContentValues()
        channelRuleCv.put(channelRuleColumnId, channelRule.id)
        channelRuleCv.put(channelRuleColumnChangeInc, channelRule.changeInc)
        channelRuleCv.put(channelRuleColumnCommunityId, channelRule.communityId)
        channelRuleCv.put(channelRuleColumnCommunityChangeInc, channelRule.communityChangeInc)
        channelRuleCv.put(channelRuleColumnCategory, channelRule.category)
        channelRuleCv.put(channelRuleColumnDisplayName, channelRule.displayName)
        channelRuleCv.put(channelRuleColumnChannelRuleDescription, channelRule.description)
        channelRuleCv.put(channelRuleColumnGeographicAreaId, channelRule.geographicAreaId)
        channelRuleCv.put(channelRuleColumnGeographicAreaChangeInc, channelRule.geographicAreaChangeInc)
        // The byte is widened into the INTEGER mode column with its sign kept, and getChannelRule
        // narrows it back with toByte, so a value such as -3 comes back as -3.
        channelRuleCv.put(channelRuleColumnMode, channelRule.modeByte)
        channelRuleCv.put(channelRuleColumnRetentionPeriod, channelRule.retentionPeriod)
        channelRuleCv.put(channelRuleColumnSurveys, channelRule.surveys)
        channelRuleCv.put(channelRuleColumnForms, channelRule.forms)
        channelRuleCv.put(channelRuleColumnMessages, channelRule.messages)
        channelRuleCv.put(channelRuleColumnParameters, channelRule.parameters)
        channelRuleCv.put(channelRuleColumnDateTime, channelRule.dateTime)

        insert(TableName.CHANNEL_RULE, channelRuleCv)
        insert(DatabaseRuleType.CHANNEL_RULE, channelRule.id, channelRule.groupsByRoleList)
    }

    /**
     * Returns the highest eventId stored. It gives 0 when the database is closed or, as with
     * getNextExpiredEventDateTime, when the table is empty.
     */
    override fun getLastEventId() : Long {
        // We get the last eventId from local db
        if (mDb == null) {
            VeldaLiaLog.e("getLastEventId - Error : The database instance is null")
        }

        var lastEventId = 0L
        // The projection is the single expression MAX(eventId), so the result has one column at
        // index 0, and no WHERE, GROUP BY or ORDER BY is passed.
        mDb?.query(
            TableName.EVENT.value,
            arrayListOf(
                "MAX($eventColumnEventId)"
            ).toTypedArray(),
            null,
            null,
            null,
            null,
            null,
        )?.apply {
            // An aggregate without GROUP BY always yields one row, so moveToFirst succeeds even on
            // an empty table.
            if (moveToFirst()) {
                lastEventId = getLong(0)
            }

            close()
        }

        return lastEventId
    }

    /**
     * A null type leaves the selection null, so every event is returned; otherwise a type whose
     * value is 2 gives the filter type = 2.
     */
    override fun getEventList(wantedEventType: Event.EventType?): ArrayList<Event> {
        var eventSelection: String? = null
        wantedEventType?.let {
            eventSelection = "$eventColumnType = ${wantedEventType.value}"
        }

        return getEventList(eventSelection)
    }

    override fun getExpiredEvent(): ArrayList<Event> {
        // validityDateTime 0 marks an event that never expires, and such events are excluded
        // before the time test. Example: at now 5000, rows with 4000 match while rows with 0 or
        // 6000 do not. The current time is read once, when the string is built.
        val expiredSelection = "$eventColumnValidityDateTime <> 0 AND $eventColumnValidityDateTime < ${System.currentTimeMillis()} "
        return getEventList(expiredSelection)
    }

    /**
     * Returns null when the database is closed or no row has this id, and only then is the
     * metadata query skipped. Points are attached inside getGeographicArea(cursor) while the area
     * cursor is still open.
     */
    override fun getGeographicArea(geographicAreaId: Int): GeographicArea? {
        if (mDb == null) {
            VeldaLiaLog.e("getGeographicArea - Error : The database instance is null")
        }

        var geographicArea: GeographicArea? = null

        mDb?.query(
            TableName.GEOGRAPHIC_AREA.value,
            null,
            "$geographicAreaColumnId = $geographicAreaId",
            null,
            null,
            null,
            null,
        )
            ?.apply {
                if (moveToFirst()) {
                    geographicArea = getGeographicArea(this)
                }

                close()
            }

        // Metadata is attached after the area cursor is closed, keyed by GEOGRAPHIC_AREA and the
        // requested id.
        geographicArea?.apply {
            metaDataList = getMetaDataList(DBObjectType.GEOGRAPHIC_AREA, geographicAreaId)
        }

        return geographicArea
    }

    /**
     * Same single-row pattern: id is the key, so at most one row matches, and metadata is added
     * only for a group that was found.
     */
    override fun getGroup(groupId: Int): Group? {
        if (mDb == null) {
            VeldaLiaLog.e("getGroup - Error : The database instance is null")
        }

        var group: Group? = null

        mDb?.query(
            TableName.GROUP.value,
            null,
            "$groupColumnId = $groupId",
            null,
            null,
            null,
            null,
        )
            ?.apply {
                if (moveToFirst()) {
                    group = getGroup(this)
                }

                close()
            }

        group?.apply {
            metaDataList = getMetaDataList(DBObjectType.GROUP, groupId)
        }

        return group
    }

    /**
     * Reads at most one User row by key and adds its metadata under DBObjectType.USER; a closed
     * database or an unknown id gives null.
     */
    override fun getUser(userId: Int): User? {
        if (mDb == null) {
            VeldaLiaLog.e("getUser - Error : The database instance is null")
        }

        var user: User? = null

        mDb?.query(
            TableName.USER.value,
            null,
            "$userColumnId = $userId",
            null,
            null,
            null,
            null,
        )
            ?.apply {
                if (moveToFirst()) {
                    user = getUser(this)
                }

                close()
            }

        user?.apply {
            metaDataList = getMetaDataList(DBObjectType.USER, userId)
        }

        return user
    }

    /**
     * The returned community carries parentCommunityId as a number only; the parent itself is not
     * loaded.
     */
    override fun getCommunity(communityId: Int): Community? {
        if (mDb == null) {
            VeldaLiaLog.e("getCommunity - Error : The database instance is null")
        }

        var community: Community? = null

        mDb?.query(
            TableName.COMMUNITY.value,
            null,
            "$communityColumnId = $communityId",
            null,
            null,
            null,
            null,
        )
            ?.apply {
                if (moveToFirst()) {
                    community = getCommunity(this)
                }

                close()
            }

        community?.apply {
            metaDataList = getMetaDataList(DBObjectType.COMMUNITY, communityId)
        }

        return community
    }

    /**
     * Rights have no child tables, so the lookup is the row query plus the metadata query.
     */
    override fun getRight(rightId: Int): Right? {
        if (mDb == null) {
            VeldaLiaLog.e("getRight - Error : The database instance is null")
        }

        var right: Right? = null

        mDb?.query(
            TableName.RIGHT.value,
            null,
            "$rightColumnId = $rightId",
            null,
            null,
            null,
            null,
        )
            ?.apply {
                if (moveToFirst()) {
                    right = getRight(this)
                }

                close()
            }

        right?.apply {
            metaDataList = getMetaDataList(DBObjectType.RIGHT, rightId)
        }

        return right
    }

    /**
     * Same pattern for roles, with metadata under DBObjectType.ROLE.
     */
    override fun getRole(roleId: Int): Role? {
        if (mDb == null) {
            VeldaLiaLog.e("getRole - Error : The database instance is null")
        }

        var role: Role? = null

        mDb?.query(
            TableName.ROLE.value,
            null,
            "$roleColumnId = $roleId",
            null,
            null,
            null,
            null,
        )
            ?.apply {
                if (moveToFirst()) {
                    role = getRole(this)
                }

                close()
            }

        role?.apply {
            metaDataList = getMetaDataList(DBObjectType.ROLE, roleId)
        }

        return role
    }

    /**
     * Reading the row here also runs two more queries inside getAlertRule(cursor), one for
     * qualification links and one for RoleInGroup rows, before metadata is added.
     */
    override fun getAlertRule(alertRuleId: Int): AlertRule? {
        if (mDb == null) {
            VeldaLiaLog.e("getAlertRule - Error : The database instance is null")
        }

        var alertRule: AlertRule? = null

        mDb?.query(
            TableName.ALERT_RULE.value,
            null,
            "$alertRuleColumnId = $alertRuleId",
            null,
            null,
            null,
            null,
        )
            ?.apply {
                if (moveToFirst()) {
                    alertRule = getAlertRule(this)
                }

                close()
            }

        alertRule?.apply {
            metaDataList = getMetaDataList(DBObjectType.ALERT_RULE, alertRuleId)
        }

        return alertRule
    }

    /**
     * Role links come from getCrisisRule(cursor); metadata uses CRISIS_RULE with the requested id.
     */
    override fun getCrisisRule(crisisRuleId: Int): CrisisRule? {
        if (mDb == null) {
            VeldaLiaLog.e("getCrisisRule - Error : The database instance is null")
        }

        var crisisRule: CrisisRule? = null

        mDb?.query(
            TableName.CRISIS_RULE.value,
            null,
            "$crisisRuleColumnId = $crisisRuleId",
            null,
            null,
            null,
            null,
        )
            ?.apply {
                if (moveToFirst()) {
                    crisisRule = getCrisisRule(this)
                }

                close()
            }

        crisisRule?.apply {
            metaDataList = getMetaDataList(DBObjectType.CRISIS_RULE, crisisRuleId)
        }


        return crisisRule
    }

    /**
     * Role links come from getIncidentRule(cursor); metadata uses INCIDENT_RULE with the requested
     * id.
     */
    override fun getIncidentRule(incidentRuleId: Int): IncidentRule? {
        if (mDb == null) {
            VeldaLiaLog.e("getIncidentRule - Error : The database instance is null")
        }

        var incidentRule: IncidentRule? = null

        mDb?.query(
                TableName.INCIDENT_RULE.value,
                null,
                "$incidentRuleColumnId = $incidentRuleId",
                null,
                null,
                null,
                null,
        )
                ?.apply {
                    if (moveToFirst()) {
                        incidentRule = getIncidentRule(this)
                    }

                    close()
                }

        incidentRule?.apply {
            metaDataList = getMetaDataList(DBObjectType.INCIDENT_RULE, incidentRuleId)
        }


        return incidentRule
    }

    /**
     * Qualification rows have no child tables; the icon and the qualification id are narrowed back
     * to bytes in getQualification(cursor).
     */
    override fun getQualification(qualificationId: Int): Qualification? {
        if (mDb == null) {
            VeldaLiaLog.e("getQualification - Error : The database instance is null")
        }

        var qualification: Qualification? = null

        mDb?.query(
            TableName.QUALIFICATION.value,
            null,
            "$qualificationColumnId = $qualificationId",
            null,
            null,
            null,
            null,
        )
            ?.apply {
                if (moveToFirst()) {
                    qualification = getQualification(this)
                }

                close()
            }

        qualification?.apply {
            metaDataList = getMetaDataList(DBObjectType.QUALIFICATION, qualificationId)
        }

        return qualification
    }

    /**
     * Role links come from getChannelRule(cursor); metadata uses CHANNEL_RULE with the requested
     * id.
     */
    override fun getChannelRule(channelRuleId: Int): ChannelRule? {
        if (mDb == null) {
            VeldaLiaLog.e(" - Error : The database instance is null")
        }

        var channelRule: ChannelRule? = null

        mDb?.query(
            TableName.CHANNEL_RULE.value,
            null,
            "$channelRuleColumnId = $channelRuleId",
            null,
            null,
            null,
            null,
        )
            ?.apply {
                if (moveToFirst()) {
                    channelRule = getChannelRule(this)
                }

                close()
            }

        channelRule?.apply {
            metaDataList = getMetaDataList(DBObjectType.CHANNEL_RULE, channelRuleId)
        }

        return channelRule
    }

    /**
     * Removes every metadata row of one object; e.g. type value 3 with id 12 deletes all names
     * stored for that pair. Replacing an object's metadata needs this first, since
     * insert(metaData) only appends.
     */
    override fun deleteAllMetaData(dbObjectType: DBObjectType, objectId: Int) {
        if (mDb == null) {
            VeldaLiaLog.e("deleteAllMetaData - Error : The database instance is null")
        }

        mDb?.delete(
                TableName.META_DATA.value,
                "$metaDataColumnDbObjectType = ${dbObjectType.value} AND $metaDataColumnDbObjectId = $objectId",
                null,
        )
    }

    /**
     * Appends one row. MetaData has no key, so two inserts of the same name for the same object
     * leave both rows, and getMetaDataList returns both.
     */
    override fun insert(metaData: MetaData) {
        val metaDataCv = ContentValues()
        metaDataCv.put(metaDataColumnDbObjectType, metaData.dbObjectType.value)
        metaDataCv.put(metaDataColumnDbObjectId, metaData.dbObjectId)
        metaDataCv.put(metaDataColumnName, metaData.name)
        metaDataCv.put(metaDataColumnStringValue, metaData.stringValue)
        metaDataCv.put(metaDataColumnIntValue, metaData.intValue)

        insert(TableName.META_DATA, metaDataCv)
    }

    /**
     * Guest is keyed by id, so a guest written from several events keeps one row, holding the
     * label and type of the latest write.
     */
    override fun insert(guest: Guest) {
        val guestCv = ContentValues()
        guestCv.put(guestColumnId, guest.id)
        guestCv.put(guestColumnChangeInc, guest.changeInc)
        guestCv.put(guestColumnLabel, guest.label)
        guestCv.put(guestColumnType, guest.type)

        insert(TableName.GUEST, guestCv)
    }

    /**
     * The SDS row is replaced by eventId, but its answers go to the keyless Answers table and are
     * appended. Writing the same SDS twice therefore leaves each answer twice until deleteEvent
     * clears them by eventId.
     */
    override fun insert(sds: SDS) {
        val sdsCv = ContentValues()
        sdsCv.put(sdsColumnEventId, sds.eventId)
        sdsCv.put(sdsColumnEventLocalId, sds.eventLocalId)
        sdsCv.put(sdsColumnValidityDateTime, sds.validityDateTime)
        sdsCv.put(sdsColumnSDSType, sds.sdsType)
        sdsCv.put(sdsColumnSDSContentType, sds.sdsContentType)
        sdsCv.put(sdsColumnOriginatorId, sds.originatorId)
        sdsCv.put(sdsColumnOriginatorChangeInc, sds.originatorChangeInc)
        sdsCv.put(sdsColumnDestinatorId, sds.destinatorId)
        sdsCv.put(sdsColumnDestinatorChangeInc, sds.destinatorChangeInc)
        sdsCv.put(sdsColumnEventDateTime, sds.eventDateTime)
        sdsCv.put(sdsColumnMessage, sds.message)
        sdsCv.put(sdsColumnAreaSelector, sds.areaSelector)
        sdsCv.put(sdsColumnAreaList, sds.areaList)
        sdsCv.put(sdsColumnReadDateTime, sds.readDateTime)
        sdsCv.put(sdsColumnReceiveDateTime, sds.receiveDateTime)
        sdsCv.put(sdsColumnDestUserNb, sds.destUserNb)
        sdsCv.put(sdsColumnReceiveUserNb, sds.receiveUserNb)
        sdsCv.put(sdsColumnReadUserNb, sds.readUserNb)
        // Enum-typed fields are stored as their value numbers, and getSDS maps them back with
        // RelativeEventType.from and SdsNature.fromValue.
        sdsCv.put(sdsColumnRelativeEventType, sds.relativeEventType.value)
        sdsCv.put(sdsColumnRelativeEventId, sds.relativeEventId)
        sdsCv.put(sdsColumnNature, sds.nature.value)
        // The reply-to object is flattened into two columns and rebuilt field by field in getSDS.
        sdsCv.put(sdsColumnSDSReplyToId, sds.sdsReplyTo.id)
        sdsCv.put(sdsColumnSDSReplyToContent, sds.sdsReplyTo.content)

        insert(TableName.SDS, sdsCv)
        // Answers are written after the SDS row, each tagged with the SDS eventId.
        sds.answerList.forEach {
            insert(sds.eventId, it)
        }
    }

    /**
     * Writes the event row, then its attachments and guests, each row in its own transaction.
     */
    override fun insert(event: Event) {
        val eventCv = ContentValues()
        eventCv.put(eventColumnEventId, event.eventId)
        eventCv.put(eventColumnEventDateTime, event.eventDateTime)
        eventCv.put(eventColumnValidityDateTime, event.validityDateTime)
        eventCv.put(eventColumnType, event.type.value)
        eventCv.put(eventColumnUserId, event.userId)
        eventCv.put(eventColumnUserChangeInc, event.userChangeInc)
        eventCv.put(eventColumnCommunityId, event.communityId)
        eventCv.put(eventColumnCommunityChangeInc, event.communityChangeInc)
        eventCv.put(eventColumnParameters, event.parameters)
        // A receiveDateTime of 0 is read as not yet received and replaced by the current time in
        // milliseconds; e.g. 0 becomes now, while 1700 is stored as given.
        eventCv.put(eventColumnReceiveDateTime, if (event.receiveDateTime != 0L) event.receiveDateTime else Calendar.getInstance().timeInMillis)
        eventCv.put(eventColumnReadDateTime, event.readDateTime)
        eventCv.put(eventColumnUnconcernedDateTime, event.unconcernedDateTime)
        eventCv.put(eventColumnRelativeEventType, event.relativeEventType.value)
        eventCv.put(eventColumnRelativeEventId, event.relativeEventId)
        eventCv.put(eventColumnItemId, event.actionItemId)

        insert(TableName.EVENT, eventCv)

        // Attachments replace by the (eventId, id) key, so writing an event again updates its
        // attachments rather than duplicating them.
        event.mediaList.forEach {
            insert(event.eventId, it)
        }

        // Each guest is first written to Guest, replacing by id, then linked through GuestByEvent,
        // which has no key and so gains a row on every call.
        event.guestList.forEach {
            insert(it)
            insert(it.id, it.changeInc, event.eventId)
        }
    }

    /**
     * Writes one link row. The guest's changeInc is stored, but getEventGuestIdList reads only the
     * guest id.
     */
    private fun insert(guestId: Int, guestChangeInc: Int, eventId: Long) {
        val guestByEventCv = ContentValues()
        guestByEventCv.put(guestByEventColumnEventId, eventId)
        guestByEventCv.put(guestByEventColumnGuestId, guestId)
        guestByEventCv.put(guestByEventColumnGuestChangeInc, guestChangeInc)

        insert(TableName.GUEST_BY_EVENT, guestByEventCv)
    }

    /**
     * Builds an AND filter on the relative event and adds the type only when one is given; e.g.
     * relative type 1, id 40 and type 2 give relativeEventType = 1 AND relativeEventId = 40 AND
     * type = 2.
     */
    override fun getEventList(relativeEventType: Event.RelativeEventType, relativeEventId: Long, wantedEventType: Event.EventType?): ArrayList<Event> {
        val eventSelection: String = if (wantedEventType == null) {
            "$eventColumnRelativeEventType = ${relativeEventType.value} AND $eventColumnRelativeEventId = $relativeEventId"
        } else {
            "$eventColumnRelativeEventType = ${relativeEventType.value} AND $eventColumnRelativeEventId = $relativeEventId AND $eventColumnType = ${wantedEventType.value}"
        }

        return getEventList(eventSelection)
    }

    /**
     * Unlike the overload above, this one does not pin a relative event id, so it returns every
     * event of the type attached to any relative event of that kind.
     */
    override fun getEventList(wantedEventType: Event.EventType, relativeEventType: Event.RelativeEventType): ArrayList<Event> {
        val eventSelection: String = "$eventColumnRelativeEventType = ${relativeEventType.value} AND $eventColumnType = ${wantedEventType.value}"

        return getEventList(eventSelection)
    }

    /**
     * Only rows still at readDateTime 0 are stamped, so the first read time wins; e.g. an event
     * read at 500 stays at 500 when this is called with 900. The SDS row with the same eventId is
     * stamped under the same rule.
     */
    override fun updateEventReadDateTime(eventId: Long, newReadDateTime: Long) {
        val eventSelection = "$eventColumnEventId = $eventId AND $eventColumnReadDateTime = 0"
        val sdsSelection = "$sdsColumnEventId = $eventId AND $sdsColumnReadDateTime = 0"

        updateEventReadDateTime(eventSelection, sdsSelection, newReadDateTime)
    }

    /**
     * Marks every still-unread event and SDS row attached to one relative event, leaving rows
     * already read untouched.
     */
    override fun updateSDSReadDateTime(relativeEventType: Event.RelativeEventType, relativeEventId: Long, newReadDateTime: Long) {
        val eventSelection = "$eventColumnRelativeEventType = ${relativeEventType.value} AND $eventColumnRelativeEventId = $relativeEventId AND $eventColumnReadDateTime = 0"
        val sdsSelection = "$sdsColumnRelativeEventType = ${relativeEventType.value} AND $sdsColumnRelativeEventId = $relativeEventId AND $sdsColumnReadDateTime = 0"

        updateEventReadDateTime(eventSelection, sdsSelection, newReadDateTime)
    }

    /**
     * Limited to ACTION events and given no SDS filter, so the SDS table is left as it is.
     */
    override fun updateActionEventReadDateTime(relativeEventType: Event.RelativeEventType, relativeEventId: Long, newReadDateTime: Long) {
        val eventSelection = "$eventColumnRelativeEventType = ${relativeEventType.value} " +
                "AND $eventColumnType = ${Event.EventType.ACTION.value} " +
                "AND $eventColumnRelativeEventId = $relativeEventId " +
                "AND $eventColumnReadDateTime = 0"

        updateEventReadDateTime(eventSelection, null, newReadDateTime)
    }

    /**
     * Runs up to two UPDATE statements with no shared transaction. The event table is always
     * updated and the SDS table only when a filter was given; update counts are not returned.
     */
    private fun updateEventReadDateTime(eventQuery: String, sdsQuery: String?, newReadDateTime: Long) {
        if (mDb == null) {
            VeldaLiaLog.e("updateEventReadDateTime - Error : The database instance is null")
            return
        }

        val eventCV = ContentValues()
        eventCV.put(eventColumnReadDateTime, newReadDateTime)
        mDb?.update(TableName.EVENT.value, eventCV, eventQuery, null)

        // A null sdsQuery skips the SDS update entirely.
        sdsQuery?.let {
            val eventCV = ContentValues()
            eventCV.put(sdsColumnReadDateTime, newReadDateTime)
            mDb?.update(TableName.SDS.value, eventCV, it, null)
        }
    }

    /**
     * The cast picks the private String? overload. A bare null would also fit the public
     * EventType? overload, and both paths end in an unfiltered query.
     */
    override fun getAllEvents(): ArrayList<Event> {
        return getEventList(null as String?)
    }

    /**
     * MIN skips rows whose validityDateTime is 0, which getExpiredEvent treats as never expiring.
     * An empty table, a table holding only such events, or a closed database gives 0.
     */
    override fun getNextExpiredEventDateTime() : Long {
        if (mDb == null) {
            VeldaLiaLog.e("getNextExpiredEventDateTime - Error : The database instance is null")
        }

        var nextExpiredEventDateTime = 0L
        mDb?.query(
            TableName.EVENT.value,
            arrayListOf(
                "MIN($eventColumnValidityDateTime)"
            ).toTypedArray(),
            "$eventColumnValidityDateTime <> 0",
            null,
            null,
            null,
            null,
        )?.apply {
            if (moveToFirst()) {
                nextExpiredEventDateTime = getLong(0)
            }

            close()
        }

        return nextExpiredEventDateTime
    }

    /**
     * Reads one event by key and, inside getEvent(cursor), its attachments and guests; no metadata
     * is attached to events.
     */
    override fun getEvent(eventId: Long): Event? {
        if (mDb == null) {
            VeldaLiaLog.e("getEvent - Error : The database instance is null")
        }

        var event: Event? = null

        mDb?.query(
            TableName.EVENT.value,
            null,
            "$eventColumnEventId = $eventId",
            null,
            null,
            null,
            null,
        )?.apply {
            if (moveToFirst()) {
                event = getEvent(this)
            }

            close()
        }

        return event
    }

    /**
     * Looks the SDS up by its key. getSDS(cursor) loads its answers and attachments from the
     * tables it shares with the event of the same id.
     */
    override fun getSDS(eventId: Long): SDS? {
        if (mDb == null) {
            VeldaLiaLog.e("getSDS - Error : The database instance is null")
        }

        var sds: SDS? = null

        mDb?.query(
            TableName.SDS.value,
            null,
            "$sdsColumnEventId = $eventId",
            null,
            null,
            null,
            null,
        )?.apply {
            if (moveToFirst()) {
                sds = getSDS(this)
            }

            close()
        }

        return sds
    }

    /**
     * A non-null readDateTime adds an equality test, so passing 0 returns only unread SDS rows,
     * while null returns every SDS row of the relative event.
     */
    override fun getSDSList(relativeEventType: Event.RelativeEventType, relativeEventId: Long, readDateTime: Long?): ArrayList<SDS> {
        var sdsSelection: String = "$sdsColumnRelativeEventType = ${relativeEventType.value} AND $sdsColumnRelativeEventId = $relativeEventId"

        readDateTime?.let {
            sdsSelection += " AND $sdsColumnReadDateTime = $readDateTime"
        }

        return getSDSList(sdsSelection)
    }

    /**
     * The result only says whether an Event row was removed. Attachments, guest links, answers and
     * the SDS row with the same id are deleted in any case, each in its own statement, while Guest
     * rows themselves are kept and may still be linked by other events.
     */
    override fun deleteEvent(eventId: Long): Boolean {
        if (mDb == null) {
            VeldaLiaLog.e("deleteEvent - Error : The database instance is null")
            return false
        }

        // mDb was checked above, so delete returns a row count and the comparison is true for one
        // or more deleted rows.
        val result = (mDb?.delete(
            TableName.EVENT.value,
            "$eventColumnEventId = $eventId",
            null
        ) != 0)

        mDb?.delete(
            TableName.EVENT_ATTACHMENT.value,
            "$eventAttachmentColumnEventId = $eventId",
            null
        )

        mDb?.delete(
            TableName.GUEST_BY_EVENT.value,
            "$guestByEventColumnEventId = $eventId",
            null
        )

        mDb?.delete(
            TableName.ANSWERS.value,
            "$answersColumnEventId = $eventId",
            null
        )

        mDb?.delete(
            TableName.SDS.value,
            "$sdsColumnEventId = $eventId",
            null
        )

        return result
    }

    /**
     * Sets only the stored file size of one attachment matched by both key columns; when no row
     * has that pair, nothing is created.
     */
    override fun updateEvent(eventId: Long, eventAttachmentId: Long, mediaFileSize: Int) {
        if (mDb == null) {
            VeldaLiaLog.e("updateEvent - Error : The database instance is null")
            return
        }

        val videoBytes =
            ContentValues()
        videoBytes.put(eventAttachmentColumnMediaFileSize, mediaFileSize)
        mDb?.update(
            TableName.EVENT_ATTACHMENT.value,
            videoBytes,
            "$eventAttachmentColumnEventId = $eventId AND $eventAttachmentColumnId = $eventAttachmentId",
            null
        )
    }

    /**
     * Overwrites the three recipient counters of one SDS row; the Event row with the same id is
     * not touched.
     */
    override fun updateSDS(eventId: Long, destUserNb: Int, receiveUserNb: Int, readUserNb: Int) {
        if (mDb == null) {
            VeldaLiaLog.e("updateSDS - Error : The database instance is null")
            return
        }

        val sds =
            ContentValues()
        sds.put(sdsColumnDestUserNb, destUserNb)
        sds.put(sdsColumnReceiveUserNb, receiveUserNb)
        sds.put(sdsColumnReadUserNb, readUserNb)
        mDb?.update(
            TableName.SDS.value,
            sds,
            "$sdsColumnEventId = $eventId",
            null
        )
    }

    /**
     * Answers has no key, so every call appends; the event id is what groups the rows for reading
     * and deleting.
     */
    private fun insert(eventId: Long, answer: Answer) {
        val answerCv = ContentValues()
        answerCv.put(answersColumnEventId, eventId)
        answerCv.put(answersColumnId, answer.id)
        answerCv.put(answersColumnLabel, answer.label)
        answerCv.put(answersColumnColor, answer.color)

        insert(TableName.ANSWERS, answerCv)
    }

    /**
     * Writes one attachment row per media, replacing any row with the same (eventId, id) pair.
     */
    private fun insert(eventId: Long, eventMedia: EventMedia) {
        val eventAttachmentCv = ContentValues()
        eventAttachmentCv.put(eventAttachmentColumnEventId, eventId)
        eventAttachmentCv.put(eventAttachmentColumnId, eventMedia.id)
        eventAttachmentCv.put(eventAttachmentColumnDateTime, eventMedia.dateTime)
        eventAttachmentCv.put(eventAttachmentColumnMediaFileSize, eventMedia.fileSize)
        // The media type is stored as its value string, paired with MediaType.fromString when read
        // back in getEventAttachment.
        eventAttachmentCv.put(eventAttachmentColumnType, eventMedia.type.value)
        eventAttachmentCv.put(eventAttachmentColumnFileName, eventMedia.fileName)
        eventAttachmentCv.put(eventAttachmentColumnThumbnailOfMediaId, eventMedia.thumbnailOfMediaId)

        insert(TableName.EVENT_ATTACHMENT, eventAttachmentCv)
    }

    /**
     * A null query returns every SDS row. Each row is built by getSDS(cursor), which runs two more
     * queries per row, for answers and for attachments.
     */
    private fun getSDSList(query: String?): ArrayList<SDS> {
        val sdsList = ArrayList<SDS>()

        if (mDb == null) {
            VeldaLiaLog.e("getSDSList - Error : The database instance is null")
        }

        mDb?.query(
            TableName.SDS.value,
            null,
            query,
            null,
            null,
            null,
            null,
        )?.apply {
            if (moveToFirst()) {
                do {
                    sdsList.add(getSDS(this))
                } while (moveToNext())

                VeldaLiaLog.d("getSDSList done")
            }

            close()
        }

        return sdsList
    }

    /**
     * Shared by every event list method. Each row becomes a full Event through getEvent(cursor),
     * which queries attachments and guest ids and then each guest, so 10 events with 2 guests each
     * cost 10 × (2 + 2) = 40 queries on top of this one. No ORDER BY is given, so rows come back
     * in SQLite's order.
     */
    private fun getEventList(query: String?): ArrayList<Event> {
        val eventList = ArrayList<Event>()

        if (mDb == null) {
            VeldaLiaLog.e("getEventList - Error : The database instance is null")
        }

        mDb?.query(
            TableName.EVENT.value,
            null,
            query,
            null,
            null,
            null,
            null,
        )?.apply {
            if (moveToFirst()) {
                do {
                    eventList.add(getEvent(this))
                } while (moveToNext())

                VeldaLiaLog.d("getEventList done")
            }

            close()
        }

        return eventList
    }

    /**
     * Empties every table but keeps the schema, the file and the open handle. Each table is a
     * separate DELETE with no shared transaction.
     */
    override fun deleteAll() {
        TableName.values().forEach {
            mDb?.delete(it.value, null, null)
        }
    }

    /**
     * intValue is read with getLong, so values beyond the Int range survive. dbObjectType and
     * dbObjectId in each MetaData come from the arguments, not from the cursor, since the query
     * already fixes them.
     */
    @SuppressLint("Range")
    override fun getMetaDataList(dbObjectType: DBObjectType, dbObjectId: Int): ArrayList<MetaData> {
        val metaDataArrayList = ArrayList<MetaData>()

        if (mDb == null) {
            VeldaLiaLog.e("getSDSList - Error : The database instance is null")
        }

        mDb?.query(
                TableName.META_DATA.value,
                null,
                "$metaDataColumnDbObjectType = ${dbObjectType.value} AND $metaDataColumnDbObjectId = $dbObjectId",
                null,
                null,
                null,
                null,
        )?.apply {
            if (moveToFirst()) {
                do {
                    val name = getString(getColumnIndex(metaDataColumnName))
                    val stringValue = getString(getColumnIndex(metaDataColumnStringValue))
                    val intValue = getLong(getColumnIndex(metaDataColumnIntValue))

                    metaDataArrayList.add(
                            MetaData(
                                    dbObjectType,
                                    dbObjectId,
                                    name,
                                    stringValue,
                                    intValue
                            )
                    )
                } while (moveToNext())

                VeldaLiaLog.d("getSDSList done")
            }

            close()
        }

        return metaDataArrayList
    }

    /**
     * The suppressed lint check warns that getColumnIndex returns -1 for an unknown name. Every
     * name used here is one of the constants the EVENT CREATE statement uses, so each lookup finds
     * its column.
     */
    @SuppressLint("Range")
    private fun getEvent(cursor: Cursor): Event {
        return Event().apply {
            eventId = cursor.getLong(cursor.getColumnIndex(eventColumnEventId))
            eventDateTime = cursor.getLong(cursor.getColumnIndex(eventColumnEventDateTime))
            validityDateTime = cursor.getLong(cursor.getColumnIndex(eventColumnValidityDateTime))
            // Stored numbers are mapped back through EventType.from and RelativeEventType.from,
            // which decide what an unknown number becomes.
            type = Event.EventType.from(cursor.getInt(cursor.getColumnIndex(eventColumnType)))
            userId = cursor.getInt(cursor.getColumnIndex(eventColumnUserId))
            userChangeInc = cursor.getInt(cursor.getColumnIndex(eventColumnUserChangeInc))
            communityId = cursor.getInt(cursor.getColumnIndex(eventColumnCommunityId))
            communityChangeInc = cursor.getInt(cursor.getColumnIndex(eventColumnCommunityChangeInc))
            parameters = cursor.getString(cursor.getColumnIndex(eventColumnParameters))
            receiveDateTime = cursor.getLong(cursor.getColumnIndex(eventColumnReceiveDateTime))
            readDateTime = cursor.getLong(cursor.getColumnIndex(eventColumnReadDateTime))
            unconcernedDateTime = cursor.getLong(cursor.getColumnIndex(eventColumnUnconcernedDateTime))
            relativeEventType = Event.RelativeEventType.from(cursor.getInt(cursor.getColumnIndex(eventColumnRelativeEventType)))
            relativeEventId = cursor.getLong(cursor.getColumnIndex(eventColumnRelativeEventId))
            actionItemId = cursor.getInt(cursor.getColumnIndex(eventColumnItemId))

            // These child queries run on the same mDb handle while the caller still holds the
            // Event cursor open. eventId has to be assigned first because both lookups use it.
            mediaList = getEventAttachmentList(eventId)
            val guestIdList = getEventGuestIdList(eventId)

            // Ids whose Guest row is gone are skipped, so guestList can hold fewer guests than
            // there are link rows.
            guestIdList.forEach {
                getGuest(it)?.let { guest ->
                    guestList.add(guest)
                }
            }
        }
    }

    /**
     * Same lint reasoning as getEvent(cursor): every column name comes from the SDS CREATE
     * statement.
     */
    @SuppressLint("Range")
    private fun getSDS(cursor: Cursor): SDS {
        return SDS().apply {
            eventId = cursor.getLong(cursor.getColumnIndex(sdsColumnEventId))
            eventLocalId = cursor.getInt(cursor.getColumnIndex(sdsColumnEventLocalId))
            validityDateTime = cursor.getLong(cursor.getColumnIndex(sdsColumnValidityDateTime))
            sdsType = cursor.getInt(cursor.getColumnIndex(sdsColumnSDSType))
            sdsContentType = cursor.getInt(cursor.getColumnIndex(sdsColumnSDSContentType))
            originatorId = cursor.getInt(cursor.getColumnIndex(sdsColumnOriginatorId))
            originatorChangeInc = cursor.getInt(cursor.getColumnIndex(sdsColumnOriginatorChangeInc))
            destinatorId = cursor.getInt(cursor.getColumnIndex(sdsColumnDestinatorId))
            destinatorChangeInc = cursor.getInt(cursor.getColumnIndex(sdsColumnDestinatorChangeInc))
            eventDateTime = cursor.getLong(cursor.getColumnIndex(sdsColumnEventDateTime))
            message = cursor.getString(cursor.getColumnIndex(sdsColumnMessage))
            areaSelector = cursor.getInt(cursor.getColumnIndex(sdsColumnAreaSelector))
            areaList = cursor.getString(cursor.getColumnIndex(sdsColumnAreaList))
            readDateTime = cursor.getLong(cursor.getColumnIndex(sdsColumnReadDateTime))
            receiveDateTime = cursor.getLong(cursor.getColumnIndex(sdsColumnReceiveDateTime))
            destUserNb = cursor.getInt(cursor.getColumnIndex(sdsColumnDestUserNb))
            receiveUserNb = cursor.getInt(cursor.getColumnIndex(sdsColumnReceiveUserNb))
            readUserNb = cursor.getInt(cursor.getColumnIndex(sdsColumnReadUserNb))
            relativeEventType = Event.RelativeEventType.from(cursor.getInt(cursor.getColumnIndex(sdsColumnRelativeEventType)))
            relativeEventId = cursor.getLong(cursor.getColumnIndex(sdsColumnRelativeEventId))
            // The nature is stored as an int and narrowed to a byte for SdsNature.fromValue,
            // mirroring the nature.value written by insert(sds).
            nature = SdsNature.fromValue(cursor.getInt(cursor.getColumnIndex(sdsColumnNature)).toByte())
            // sdsReplyTo is filled in place on the object SDS() already holds, not replaced.
            sdsReplyTo.id = cursor.getLong(cursor.getColumnIndex(sdsColumnSDSReplyToId))
            sdsReplyTo.content  = cursor.getString(cursor.getColumnIndex(sdsColumnSDSReplyToContent))
            // eventId, set at the top of this block, keys both child queries, which read the same
            // Answers and EventAttachment rows as the event with that id.
            answerList = getSDSAnswerList(eventId)
            mediaList = getEventAttachmentList(eventId)
        }
    }

    /**
     * The id is read with getShort. eventId is not read back, since the caller already filtered by
     * it.
     */
    @SuppressLint("Range")
    private fun getAnswer(cursor: Cursor): Answer {
        val id = cursor.getShort(cursor.getColumnIndex(answersColumnId))
        val label = cursor.getString(cursor.getColumnIndex(answersColumnLabel))
        val color = cursor.getString(cursor.getColumnIndex(answersColumnColor))

        return Answer(id, label, color)
    }

    /**
     * eventId is not read back; getEventAttachmentList already filters by it.
     */
    @SuppressLint("Range")
    private fun getEventAttachment(cursor: Cursor): EventMedia {
        return EventMedia().apply {
            id = cursor.getLong(cursor.getColumnIndex(eventAttachmentColumnId))
            dateTime = cursor.getLong(cursor.getColumnIndex(eventAttachmentColumnDateTime))
            fileSize = cursor.getInt(cursor.getColumnIndex(eventAttachmentColumnMediaFileSize))
            // The type string goes through MediaType.fromString, paired with the value string
            // written by insert(eventId, eventMedia).
            type = MediaType.fromString(cursor.getString(cursor.getColumnIndex(eventAttachmentColumnType)))
            fileName = cursor.getString(cursor.getColumnIndex(eventAttachmentColumnFileName))
            thumbnailOfMediaId = cursor.getLong(cursor.getColumnIndex(eventAttachmentColumnThumbnailOfMediaId))
        }
    }

    /**
     * Builds a Guest from the first row with this id, or returns null when the database is closed
     * or the id is absent; getEvent(cursor) calls this once per linked guest.
     */
    @SuppressLint("Range")
    override fun getGuest(guestId: Int): Guest? {
        if (mDb == null) {
            VeldaLiaLog.e("getGuest - Error : The database instance is null")
        }

        var guest: Guest? = null

        mDb?.query(
                TableName.GUEST.value,
                null,
                "$guestColumnId = $guestId",
                null,
                null,
                null,
                null,
        )?.apply {
            if (moveToFirst()) {
                val id = getInt(getColumnIndex(guestColumnId))
                val changeInc = getInt(getColumnIndex(guestColumnChangeInc))
                val label = getString(getColumnIndex(guestColumnLabel))
                val type = getString(getColumnIndex(guestColumnType))

                guest = Guest(
                        id,
                        changeInc,
                        label,
                        type
                )
            }

            close()
        }

        return guest
    }

    /**
     * Collects the guest ids linked to one event, in query order. The link row's guestChangeInc is
     * not read, so getGuest returns whatever version the Guest table holds.
     */
    @SuppressLint("Range")
    private fun getEventGuestIdList(eventId: Long): ArrayList<Int> {
        val guestIdList = ArrayList<Int>()

        mDb?.query(
            TableName.GUEST_BY_EVENT.value,
            null,
            "$guestByEventColumnEventId = $eventId",
            null,
            null,
            null,
            null,
        )?.apply {
            if (moveToFirst()) {
                do {
                    val guestId = getInt(getColumnIndex(guestByEventColumnGuestId))
                    guestIdList.add(guestId)
                } while (moveToNext())

                VeldaLiaLog.d("getEventGuestIdList done")
            }

            close()
        }

        return guestIdList
    }

    /**
     * Returns an empty list for an event with no attachments or for a closed database; each row
     * goes through getEventAttachment(cursor).
     */
    private fun getEventAttachmentList(eventId: Long): ArrayList<EventMedia> {
        val eventAttachmentList = ArrayList<EventMedia>()

        mDb?.query(
            TableName.EVENT_ATTACHMENT.value,
            null,
            "$eventAttachmentColumnEventId = $eventId",
            null,
            null,
            null,
            null,
        )?.apply {
            if (moveToFirst()) {
                do {
                    eventAttachmentList.add(getEventAttachment(this))
                } while (moveToNext())

                VeldaLiaLog.d("getEventAttachmentList done")
            }

            close()
        }

        return eventAttachmentList
    }

    /**
     * Returns the event's answers in query order; an empty list means none are stored or the
     * database is closed.
     */
    private fun getSDSAnswerList(eventId: Long): ArrayList<Answer> {
        val sdsAnswerList = ArrayList<Answer>()

        mDb?.query(
            TableName.ANSWERS.value,
            null,
            "$answersColumnEventId = $eventId",
            null,
            null,
            null,
            null,
        )?.apply {
            if (moveToFirst()) {
                do {
                    sdsAnswerList.add(getAnswer(this))
                } while (moveToNext())

                VeldaLiaLog.d("getSDSAnswerList done")
            }

            close()
        }

        return sdsAnswerList
    }

    /**
     * The id goes in as a bound argument rather than spliced into the SQL. The deleted row count
     * is only logged, and with mediaId as the key it is 0 or 1.
     */
    override fun deleteDBObjectMedia(id: Long) {
        if (mDb == null) {
            VeldaLiaLog.e("deleteDBObjectMediaList - Error : The database instance is null")
            return
        }

        val nbDeletions = mDb?.delete(
            TableName.DB_OBJECT_MEDIA.value,
            "$dbObjectMediaColumnMediaId =? ",
            arrayOf(id.toString())
        )

        VeldaLiaLog.d("deleteDBObjectMediaList - $nbDeletions rows deleted")
    }

    /**
     * Selects by key alone, whatever object the media is attached to.
     */
    override fun getDBObjectMedia(mediaId: Long) : DBObjectMedia? {
        return getDBObjectMedia("$dbObjectMediaColumnMediaId = $mediaId")
    }

    /**
     * Also requires the media to belong to the given object, so a media with the right id under
     * another object gives null.
     */
    override fun getDBObjectMedia(dbObjectType: Byte, dbObjectId: Int, mediaId: Long) : DBObjectMedia? {
        return getDBObjectMedia("$dbObjectMediaColumnDBObjectType = $dbObjectType AND $dbObjectMediaColumnDBObjectId = $dbObjectId AND $dbObjectMediaColumnMediaId = $mediaId")
    }

    /**
     * queryNumEntries runs a COUNT(*) over the whole table; a closed database counts as 0 without
     * logging.
     */
    override fun countDBObjectMediaList() : Long {
        return if (mDb != null) {
            DatabaseUtils.queryNumEntries(mDb, TableName.DB_OBJECT_MEDIA.value)
        } else {
            0
        }
    }

    /**
     * Lists every media row of one object type, or of all types when the type is 0.
     */
    override fun getDBObjectMediaList(dbObjectType: Byte) : ArrayList<DBObjectMedia> {
        val dbObjectMediaList = ArrayList<DBObjectMedia>()

        if (mDb == null) {
            VeldaLiaLog.e("getDBObjectMediaList - Error : The database instance is null")
        }

        // A value of 0 lifts the filter; e.g. 4 gives dbObjectType = 4, while 0 gives no WHERE
        // clause and every media row.
        val selection = if (dbObjectType != 0.toByte()) {
            "$dbObjectMediaColumnDBObjectType = $dbObjectType"
        } else {
            null
        }

        mDb?.query(
                TableName.DB_OBJECT_MEDIA.value,
                null,
                selection,
                null,
                null,
                null,
                null,
        )?.apply {
            if (moveToFirst()) {
                do {
                    dbObjectMediaList.add(getDBObjectMedia(this))
                } while (moveToNext())

                VeldaLiaLog.d("getDBObjectMediaList done")
            }

            close()
        }

        return dbObjectMediaList
    }

    /**
     * DBObjectMedia is keyed by mediaId, so a media with an existing id replaces its row,
     * including when it now names another object.
     */
    override fun insertOrReplaceDBObjectMedia(dbObjectMedia: DBObjectMedia) {
        val dbObjectMediaCv = ContentValues()
        dbObjectMediaCv.put(dbObjectMediaColumnMediaId, dbObjectMedia.id)
        dbObjectMediaCv.put(dbObjectMediaColumnMediaChangeInc, dbObjectMedia.changeInc)
        dbObjectMediaCv.put(dbObjectMediaColumnDBObjectType, dbObjectMedia.dbObjectType)
        dbObjectMediaCv.put(dbObjectMediaColumnDBObjectId, dbObjectMedia.dbObjectId)
        dbObjectMediaCv.put(dbObjectMediaColumnTitle, dbObjectMedia.title)
        dbObjectMediaCv.put(dbObjectMediaColumnMediaDescription, dbObjectMedia.mediaDescription)
        dbObjectMediaCv.put(dbObjectMediaColumnDate, dbObjectMedia.dateTime)
        dbObjectMediaCv.put(dbObjectMediaColumnVersion, dbObjectMedia.version)
        dbObjectMediaCv.put(dbObjectMediaColumnCategory, dbObjectMedia.category)
        dbObjectMediaCv.put(dbObjectMediaColumnSize, dbObjectMedia.fileSize)
        dbObjectMediaCv.put(dbObjectMediaColumnCommunityId, dbObjectMedia.communityId)
        dbObjectMediaCv.put(dbObjectMediaColumnFileName, dbObjectMedia.fileName)
        dbObjectMediaCv.put(dbObjectMediaColumnMediaType, dbObjectMedia.typeString)

        insertOrReplaceDBObjectMedia(TableName.DB_OBJECT_MEDIA, dbObjectMediaCv)
    }

    /**
     * type is derived from typeString after it is read, so the two fields agree on the returned
     * object.
     */
    @SuppressLint("Range")
    private fun getDBObjectMedia(cursor: Cursor): DBObjectMedia {
        return DBObjectMedia().apply {
            id = cursor.getLong(cursor.getColumnIndex(dbObjectMediaColumnMediaId))
            changeInc = cursor.getInt(cursor.getColumnIndex(dbObjectMediaColumnMediaChangeInc))
            dbObjectType = cursor.getInt(cursor.getColumnIndex(dbObjectMediaColumnDBObjectType)).toByte()
            dbObjectId = cursor.getInt(cursor.getColumnIndex(dbObjectMediaColumnDBObjectId))
            title = cursor.getString(cursor.getColumnIndex(dbObjectMediaColumnTitle))
            mediaDescription = cursor.getString(cursor.getColumnIndex(dbObjectMediaColumnMediaDescription))
            dateTime = cursor.getLong(cursor.getColumnIndex(dbObjectMediaColumnDate))
            version = cursor.getString(cursor.getColumnIndex(dbObjectMediaColumnVersion))
            category = cursor.getString(cursor.getColumnIndex(dbObjectMediaColumnCategory))
            fileSize = cursor.getInt(cursor.getColumnIndex(dbObjectMediaColumnSize))
            communityId = cursor.getInt(cursor.getColumnIndex(dbObjectMediaColumnCommunityId))
            fileName = cursor.getString(cursor.getColumnIndex(dbObjectMediaColumnFileName))
            typeString = cursor.getString(cursor.getColumnIndex(dbObjectMediaColumnMediaType))
            type = MediaType.fromString(typeString)
        }
    }

    /**
     * Returns the first matching row. With mediaId as the key, at most one row can match either
     * selection passed in.
     */
    private fun getDBObjectMedia(selection: String?): DBObjectMedia? {
        if (mDb == null) {
            VeldaLiaLog.e("getDBObjectMedia - Error : The database instance is null")
        }

        var dbObjectMedia: DBObjectMedia? = null

        mDb?.query(
            TableName.DB_OBJECT_MEDIA.value,
            null,
            selection,
            null,
            null,
            null,
            null,
        )
            ?.apply {
                if (moveToFirst()) {
                    dbObjectMedia = getDBObjectMedia(this)
                }

                close()
            }

        return dbObjectMedia
    }

    override fun deleteAllSecurityRules(objectType: Byte) {
        mDb?.delete(TableName.SECURITY_RULES.value, null, null)
    }

    /**
     * SecurityRules has no key, so the same object and role inserted twice gives two rows, and
     * getSecurityRuleObjectIdList would then return the object twice.
     */
    override fun insertSecurityRule(dbObjectType: Byte, dbObjectId: Int, dbObjectChangeInc: Int, groupRole: Byte) {
        val cv = ContentValues()
        cv.put(securityRulesColumnDbObjectType, dbObjectType)
        cv.put(securityRulesColumnDbObjectId, dbObjectId)
        cv.put(securityRulesColumnDbObjectChangeInc, dbObjectChangeInc)
        cv.put(securityRulesColumnGroupRole, groupRole)

        insert(TableName.SECURITY_RULES, cv)
    }

    /**
     * Removes the object's rows for every group role at once.
     */
    override fun deleteSecurityRule(objectType: Byte, objectId: Int) {
        mDb?.delete(TableName.SECURITY_RULES.value,
                "$securityRulesColumnDbObjectType = $objectType AND $securityRulesColumnDbObjectId = $objectId",
                null)
    }

    /**
     * Clears the whole list so that insertUserCommunity calls can rebuild it; the table has no
     * key, so without this the rows would accumulate.
     */
    override fun deleteAllUserCommunities() {
        mDb?.delete(TableName.USER_COMMUNITIES.value,
                null,
                null)
    }

    /**
     * Appends one id and changeInc pair.
     */
    override fun insertUserCommunity(dbObjectId: Int, dbObjectChangeInc: Int) {
        val cv = ContentValues()
        cv.put(userCommunitiesColumnDbObjectId, dbObjectId)
        cv.put(userCommunitiesColumnDbObjectChangeInc, dbObjectChangeInc)

        insert(TableName.USER_COMMUNITIES, cv)
    }

    /**
     * A null role list returns every object of the type; otherwise one query runs per role and the
     * results are concatenated in list order. Example: roles [1, 2] where object 10 holds both
     * give object 10 twice. An empty list runs no query and returns an empty list.
     */
    override fun getSecurityRuleObjectIdList(dbObjectType: Byte, groupRoleList: List<Byte>?): ArrayList<AttrObjectId> {
        val securityRuleObjectIdList = ArrayList<AttrObjectId>()

        if (mDb == null) {
            VeldaLiaLog.e("getSecurityRuleObjectIdList - Error : The database instance is null")
        }

        if (groupRoleList == null) {
            mDb?.query(TableName.SECURITY_RULES.value,
                    null,
                    "$securityRulesColumnDbObjectType = $dbObjectType",
                    null,
                    null,
                    null,
                    null)?.apply {
                        // The cursor is read and closed by getSecurityRuleList, so it needs no
                        // close here.
                        securityRuleObjectIdList.addAll(getSecurityRuleList(this))
                    }
        } else {
            for (groupRole in groupRoleList) {
                val bGroupRole = groupRole.toByte()

                mDb?.query(TableName.SECURITY_RULES.value,
                        null,
                        "$securityRulesColumnDbObjectType = $dbObjectType AND $securityRulesColumnGroupRole = $bGroupRole",
                        null,
                        null,
                        null,
                        null)?.apply {
                    securityRuleObjectIdList.addAll(getSecurityRuleList(this))
                }
            }
        }

        return securityRuleObjectIdList
    }

    /**
     * Returns every stored pair in query order, reflecting the last rebuild done through
     * deleteAllUserCommunities and insertUserCommunity.
     */
    override fun getUserCommunities(): ArrayList<AttrObjectId> {
        val userCommunities = ArrayList<AttrObjectId>()

        if (mDb == null) {
            VeldaLiaLog.e("getUserCommunities - Error : The database instance is null")
        }

        mDb?.query(TableName.USER_COMMUNITIES.value,
                null,
                null,
                null,
                null,
                null,
                null)?.apply {
            if (moveToFirst()) {
                do {
                    userCommunities.add(getUserCommunity(this))
                } while (moveToNext())

                VeldaLiaLog.d("getUserCommunities done")
            }

            close()
        }

        return userCommunities
    }

    /**
     * Role rows map one to one onto Role fields, with no child queries.
     */
    @SuppressLint("Range")
    private fun getRole(cursor: Cursor): Role {
        return Role().apply {
            id = cursor.getInt(cursor.getColumnIndex(roleColumnId))
            changeInc = cursor.getInt(cursor.getColumnIndex(roleColumnChangeInc))
            name = cursor.getString(cursor.getColumnIndex(roleColumnName))
            description = cursor.getString(cursor.getColumnIndex(roleColumnRoleDescription))
            dateTime = cursor.getLong(cursor.getColumnIndex(roleColumnDateTime))
        }
    }

    /**
     * code is read as an Int, matching its INTEGER column.
     */
    @SuppressLint("Range")
    private fun getRight(cursor: Cursor): Right {
        return Right().apply {
            id = cursor.getInt(cursor.getColumnIndex(rightColumnId))
            changeInc = cursor.getInt(cursor.getColumnIndex(rightColumnChangeInc))
            code = cursor.getInt(cursor.getColumnIndex(rightColumnCode))
            category = cursor.getString(cursor.getColumnIndex(rightColumnCategory))
            name = cursor.getString(cursor.getColumnIndex(rightColumnName))
            description = cursor.getString(cursor.getColumnIndex(rightColumnRightDescription))
            dateTime = cursor.getLong(cursor.getColumnIndex(rightColumnDateTime))
        }
    }

    /**
     * Narrows the integer columns back to bytes; fromValue decides what an unknown icon value
     * becomes.
     */
    @SuppressLint("Range")
    private fun getQualification(cursor: Cursor): Qualification {
        return Qualification().apply {
            id = cursor.getInt(cursor.getColumnIndex(qualificationColumnId))
            changeInc = cursor.getInt(cursor.getColumnIndex(qualificationColumnChangeInc))
            // toByte keeps the low 8 bits, so any value written from a Byte comes back unchanged.
            qualificationId = cursor.getInt(cursor.getColumnIndex(qualificationColumnQualificationId)).toByte()
            iconId = Qualification.QualificationIcon.fromValue(
                    cursor.getInt(
                            cursor.getColumnIndex(
                                    qualificationColumnIconId
                            )
                    ).toByte()
            )
            label = cursor.getString(cursor.getColumnIndex(qualificationColumnLabel))
            dateTime = cursor.getLong(cursor.getColumnIndex(qualificationColumnDateTime))
        }
    }

    /**
     * Reads every column by name, then loads the rule's group roles under INCIDENT_RULE. That last
     * step uses id, so it has to come after id is assigned.
     */
    @SuppressLint("Range")
    private fun getIncidentRule(cursor: Cursor): IncidentRule {
        return IncidentRule().apply {
            id = cursor.getInt(cursor.getColumnIndex(incidentRuleColumnId))
            changeInc = cursor.getInt(cursor.getColumnIndex(incidentRuleColumnChangeInc))
            name = cursor.getString(cursor.getColumnIndex(incidentRuleColumnName))
            communityId = cursor.getInt(cursor.getColumnIndex(incidentRuleColumnCommunityId))
            communityChangeInc =
                    cursor.getInt(cursor.getColumnIndex(incidentRuleColumnCommunityChangeInc))
            displayName = cursor.getString(cursor.getColumnIndex(incidentRuleColumnDisplayName))
            description = cursor.getString(cursor.getColumnIndex(incidentRuleColumnIncidentDescription))
            sourceGroupGeographicAreaId = cursor.getInt(cursor.getColumnIndex(incidentRuleColumnSourceGroupGeographicAreaId))
            sourceGroupGeographicAreaChangeInc =
                    cursor.getInt(cursor.getColumnIndex(incidentRuleColumnSourceGroupGeographicAreaChangeInc))
            priority = cursor.getInt(cursor.getColumnIndex(incidentRuleColumnPriority))
            form = cursor.getString(cursor.getColumnIndex(incidentRuleColumnForms))
            category = cursor.getString(cursor.getColumnIndex(incidentRuleColumnCategory))
            actionPlan = cursor.getString(cursor.getColumnIndex(incidentRuleColumnActionPlan))
            summary = cursor.getString(cursor.getColumnIndex(incidentRuleColumnSummary))
            messages = cursor.getString(cursor.getColumnIndex(incidentRuleColumnMessages))
            surveys = cursor.getString(cursor.getColumnIndex(incidentRuleColumnSurveys))
            parameter1 = cursor.getString(cursor.getColumnIndex(incidentRuleColumnParameter1))
            parameter2 = cursor.getString(cursor.getColumnIndex(incidentRuleColumnParameter2))
            dateTime = cursor.getLong(cursor.getColumnIndex(incidentRuleColumnDateTime))

            groupsByRoleList = getRoleInGroupList(DatabaseRuleType.INCIDENT_RULE, id)
        }
    }

    /**
     * Same shape as getIncidentRule(cursor), with role links under CHANNEL_RULE once id is set.
     */
    @SuppressLint("Range")
    private fun getChannelRule(cursor: Cursor): ChannelRule {
        return ChannelRule().apply {
            id = cursor.getInt(cursor.getColumnIndex(channelRuleColumnId))
            changeInc = cursor.getInt(cursor.getColumnIndex(channelRuleColumnChangeInc))
            communityId = cursor.getInt(cursor.getColumnIndex(channelRuleColumnCommunityId))
            communityChangeInc =
                    cursor.getInt(cursor.getColumnIndex(channelRuleColumnCommunityChangeInc))
            category = cursor.getString(cursor.getColumnIndex(channelRuleColumnCategory))
            displayName = cursor.getString(cursor.getColumnIndex(channelRuleColumnDisplayName))
            description =
                    cursor.getString(cursor.getColumnIndex(channelRuleColumnChannelRuleDescription))
            geographicAreaId =
                    cursor.getInt(cursor.getColumnIndex(channelRuleColumnGeographicAreaId))
            geographicAreaChangeInc =
                    cursor.getInt(cursor.getColumnIndex(channelRuleColumnGeographicAreaChangeInc))
            // The stored integer is narrowed back to the byte that insert(channelRule) widened.
            modeByte = cursor.getInt(cursor.getColumnIndex(channelRuleColumnMode)).toByte()
            retentionPeriod =
                    cursor.getInt(cursor.getColumnIndex(channelRuleColumnRetentionPeriod))
            surveys = cursor.getString(cursor.getColumnIndex(channelRuleColumnSurveys))
            forms = cursor.getString(cursor.getColumnIndex(channelRuleColumnForms))
            messages = cursor.getString(cursor.getColumnIndex(channelRuleColumnMessages))
            parameters = cursor.getString(cursor.getColumnIndex(channelRuleColumnParameters))
            dateTime = cursor.getLong(cursor.getColumnIndex(channelRuleColumnDateTime))

            groupsByRoleList = getRoleInGroupList(DatabaseRuleType.CHANNEL_RULE, id)
        }
    }

    /**
     * Reads the crisis rule fields by name, then the role links under CRISIS_RULE once id is set.
     */
    @SuppressLint("Range")
    private fun getCrisisRule(cursor: Cursor): CrisisRule {
        return CrisisRule().apply {
            id = cursor.getInt(cursor.getColumnIndex(crisisRuleColumnId))
            changeInc = cursor.getInt(cursor.getColumnIndex(crisisRuleColumnChangeInc))
            name = cursor.getString(cursor.getColumnIndex(crisisRuleColumnName))
            communityId = cursor.getInt(cursor.getColumnIndex(crisisRuleColumnCommunityId))
            communityChangeInc =
                    cursor.getInt(cursor.getColumnIndex(crisisRuleColumnCommunityChangeInc))
            displayName = cursor.getString(cursor.getColumnIndex(crisisRuleColumnDisplayName))
            description =
                    cursor.getString(cursor.getColumnIndex(crisisRuleColumnCrisisRuleDescription))
            sourceGroupGeographicAreaId =
                    cursor.getInt(cursor.getColumnIndex(crisisRuleColumnSourceGroupGeographicAreaId))
            sourceGroupGeographicAreaChangeInc =
                    cursor.getInt(cursor.getColumnIndex(crisisRuleColumnSourceGroupGeographicAreaChangeInc))
            destGeographicAreaId =
                    cursor.getInt(cursor.getColumnIndex(crisisRuleColumnDestGeographicAreaId))
            destGeographicAreaChangeInc =
                    cursor.getInt(cursor.getColumnIndex(crisisRuleColumnDestGeographicAreaChangeInc))
            priority = cursor.getInt(cursor.getColumnIndex(crisisRuleColumnPriority))
            category = cursor.getString(cursor.getColumnIndex(crisisRuleColumnCategory))
            actionPlan = cursor.getString(cursor.getColumnIndex(crisisRuleColumnActionPlan))
            summary = cursor.getString(cursor.getColumnIndex(crisisRuleColumnSummary))
            messages = cursor.getString(cursor.getColumnIndex(crisisRuleColumnMessages))
            soundConfigurationString =
                    cursor.getString(cursor.getColumnIndex(crisisRuleColumnSoundConfiguration))
            color = cursor.getString(cursor.getColumnIndex(crisisRuleColumnColor))
            // channelMode is kept as a byte on the object, so the INTEGER column is narrowed back.
            channelMode = cursor.getInt(cursor.getColumnIndex(crisisRuleColumnChannelMode)).toByte()
            dateTime = cursor.getLong(cursor.getColumnIndex(crisisRuleColumnDateTime))
            forms = cursor.getString(cursor.getColumnIndex(crisisRuleColumnForms))

            groupsByRoleList = getRoleInGroupList(DatabaseRuleType.CRISIS_RULE, id)
        }
    }

    /**
     * Beyond the plain columns, this opens two more queries while the caller's cursor is still
     * open: one over QualificationByAlert and one, through getRoleInGroupList, over RoleInGroup.
     * Both rely on the id assigned at the top.
     */
    @SuppressLint("Range")
    private fun getAlertRule(cursor: Cursor): AlertRule {
        return AlertRule().apply {
            id = cursor.getInt(cursor.getColumnIndex(alertRuleColumnId))
            changeInc = cursor.getInt(cursor.getColumnIndex(alertRuleColumnChangeInc))
            name = cursor.getString(cursor.getColumnIndex(alertRuleColumnName))
            communityId = cursor.getInt(cursor.getColumnIndex(alertRuleColumnCommunityId))
            communityChangeInc =
                    cursor.getInt(cursor.getColumnIndex(alertRuleColumnCommunityChangeInc))
            displayName = cursor.getString(cursor.getColumnIndex(alertRuleColumnDisplayName))
            description =
                    cursor.getString(cursor.getColumnIndex(alertRuleColumnAlertRuleDescription))
            geographicAreaId =
                    cursor.getInt(cursor.getColumnIndex(alertRuleColumnGeographicAreaId))
            geographicAreaChangeInc =
                    cursor.getInt(cursor.getColumnIndex(alertRuleColumnGeographicAreaChangeInc))
            destL1GeographicAreaId =
                    cursor.getInt(cursor.getColumnIndex(alertRuleColumnDestL1GeographicAreaId))
            destL1GeographicAreaChangeInc =
                    cursor.getInt(cursor.getColumnIndex(alertRuleColumnDestL1GeographicAreaChangeInc))
            destL2GeographicAreaId =
                    cursor.getInt(cursor.getColumnIndex(alertRuleColumnDestL2GeographicAreaId))
            destL2GeographicAreaChangeInc =
                    cursor.getInt(cursor.getColumnIndex(alertRuleColumnDestL2GeographicAreaChangeInc))
            destL3GeographicAreaId =
                    cursor.getInt(cursor.getColumnIndex(alertRuleColumnDestL3GeographicAreaId))
            destL3GeographicAreaChangeInc =
                    cursor.getInt(cursor.getColumnIndex(alertRuleColumnDestL3GeographicAreaChangeInc))
            calendarId = cursor.getInt(cursor.getColumnIndex(alertRuleColumnCalendarId))
            calendarChangeInc =
                    cursor.getInt(cursor.getColumnIndex(alertRuleColumnCalendarChangeInc))
            language = cursor.getString(cursor.getColumnIndex(alertRuleColumnLanguage))
            priority = cursor.getInt(cursor.getColumnIndex(alertRuleColumnPriority))
            category = cursor.getString(cursor.getColumnIndex(alertRuleColumnCategory))
            triggerModes = cursor.getString(cursor.getColumnIndex(alertRuleColumnTriggerModes))
            actionPlan = cursor.getString(cursor.getColumnIndex(alertRuleColumnActionPlan))
            summary = cursor.getString(cursor.getColumnIndex(alertRuleColumnSummary))
            messages = cursor.getString(cursor.getColumnIndex(alertRuleColumnMessages))
            forms = cursor.getString(cursor.getColumnIndex(alertRuleColumnForms))
            parameter1 = cursor.getString(cursor.getColumnIndex(alertRuleColumnParameter1))
            parameter2 = cursor.getString(cursor.getColumnIndex(alertRuleColumnParameter2))
            dateTime = cursor.getLong(cursor.getColumnIndex(alertRuleColumnDateTime))

            // we get the associated qualifications
            mDb?.query(
                TableName.QUALIFICATION_BY_ALERT.value,
                null,
                "$qualificationByAlertColumnAlertRuleId = $id",
                null,
                null,
                null,
                null,
            )?.apply {
                // Inside this inner apply, moveToFirst, getInt, getColumnIndex and close belong to
                // the qualification cursor, while qualificationObjectIds resolves to the
                // AlertRule, since Cursor has no such member.
                if (moveToFirst()) {
                    do {
                        // A fresh AttrObjectId is made for each row and filled through its
                        // setters; reusing one object would leave every list entry holding the
                        // last row's values.
                        val qualification = AttrObjectId()

                        qualification.objectDbId(
                            getInt(
                                getColumnIndex(
                                    qualificationByAlertColumnQualificationId,
                                ),
                            ),
                        )
                        qualification.objectChangeInc(
                            getInt(
                                getColumnIndex(
                                    qualificationByAlertColumnQualificationChangeInc,
                                ),
                            ),
                        )

                        qualificationObjectIds.add(qualification)
                    } while (moveToNext())
                }

                close()
            }

            // Assigned after the qualification cursor is closed, by a separate query.
            groupsByRoleList = getRoleInGroupList(DatabaseRuleType.ALERT_RULE, id)
        }
    }

    /**
     * Takes ownership of the cursor: it is always closed here, even when empty, so callers must
     * not reuse it.
     */
    private fun getSecurityRuleList(cursor: Cursor): ArrayList<AttrObjectId> {
        val securityRuleObjectIdList = ArrayList<AttrObjectId>()

        if (cursor.moveToFirst()) {
            do {
                securityRuleObjectIdList.add(getSecurityRuleObjectId(cursor))
            } while (cursor.moveToNext())

            VeldaLiaLog.d("getSecurityRuleObjectIdList done")
        }

        cursor.close()
        return securityRuleObjectIdList
    }

    /**
     * Reads only id and changeInc; the type and role columns were already fixed by the query's
     * WHERE clause.
     */
    @SuppressLint("Range")
    private fun getSecurityRuleObjectId(cursor: Cursor): AttrObjectId {
        val dbObjectId = cursor.getInt(cursor.getColumnIndex(securityRulesColumnDbObjectId))
        val dbObjectChangeInc =
                cursor.getInt(cursor.getColumnIndex(securityRulesColumnDbObjectChangeInc))

        return AttrObjectId(dbObjectId, dbObjectChangeInc)
    }

    /**
     * Builds the id and changeInc pair through the two-argument AttrObjectId constructor, with no
     * filter applied to the rows.
     */
    @SuppressLint("Range")
    private fun getUserCommunity(cursor: Cursor): AttrObjectId {
        val dbObjectId = cursor.getInt(cursor.getColumnIndex(userCommunitiesColumnDbObjectId))
        val dbObjectChangeInc =
                cursor.getInt(cursor.getColumnIndex(userCommunitiesColumnDbObjectChangeInc))

        return AttrObjectId(dbObjectId, dbObjectChangeInc)
    }

    /**
     * Fills the area, then appends its points from a second query keyed by the id just read. The
     * query has no ORDER BY, so points come in SQLite's order, each keeping its stored
     * pointNumber.
     */
    @SuppressLint("Range")
    private fun getGeographicArea(cursor: Cursor): GeographicArea {
        return GeographicArea().apply {
            id = cursor.getInt(cursor.getColumnIndex(geographicAreaColumnId))
            changeInc = cursor.getInt(cursor.getColumnIndex(geographicAreaColumnChangeInc))
            name = cursor.getString(cursor.getColumnIndex(geographicAreaColumnName))
            communityId = cursor.getInt(cursor.getColumnIndex(geographicAreaColumnCommunityId))
            displayName = cursor.getString(cursor.getColumnIndex(geographicAreaColumnDisplayName))
            description =
                    cursor.getString(cursor.getColumnIndex(geographicAreaColumnGeographicAreaDescription))
            centerLatitude =
                    cursor.getDouble(cursor.getColumnIndex(geographicAreaColumnCenterLatitude))
            centerLongitude =
                    cursor.getDouble(cursor.getColumnIndex(geographicAreaColumnCenterLongitude))
            // The REAL column is read with getFloat, so the radius comes back at float precision.
            radius = cursor.getFloat(cursor.getColumnIndex(geographicAreaColumnRadius))
            pointNumber = cursor.getInt(cursor.getColumnIndex(geographicAreaColumnPointNumber))
            dateTime = cursor.getLong(cursor.getColumnIndex(geographicAreaColumnDateTime))

            // we get the associated geographic area points
            mDb?.query(
                TableName.GEOGRAPHIC_AREA_POINT.value,
                null,
                "$geographicAreaPointColumnGeographicAreaId = $id",
                null,
                null,
                null,
                null,
            )?.apply {
                // Inside this inner apply the cursor methods belong to the point cursor, while
                // geographicAreaPoints resolves to the GeographicArea being built.
                if (moveToFirst()) {
                    do {
                        val point = GeographicAreaPoint()
                        point.pointNumber =
                                getInt(getColumnIndex(geographicAreaPointColumnPointNumber))
                        point.latitude = getDouble(getColumnIndex(geographicAreaPointColumnLatitude))
                        point.longitude =
                                getDouble(getColumnIndex(geographicAreaPointColumnLongitude))

                        geographicAreaPoints.add(point)
                    } while (moveToNext())
                }

                close()
            }
        }
    }

    /**
     * User columns map one to one; metadata is left to getUser(userId).
     */
    @SuppressLint("Range")
    private fun getUser(cursor: Cursor): User {
        return User().apply {
            id = cursor.getInt(cursor.getColumnIndex(userColumnId))
            changeInc = cursor.getInt(cursor.getColumnIndex(userColumnChangeInc))
            login = cursor.getString(cursor.getColumnIndex(userColumnLogin))
            mailAddress = cursor.getString(cursor.getColumnIndex(userColumnMailAddress))
            phoneNumber = cursor.getString(cursor.getColumnIndex(userColumnPhoneNumber))
            displayName = cursor.getString(cursor.getColumnIndex(userColumnDisplayName))
            dateTime = cursor.getLong(cursor.getColumnIndex(userColumnDateTime))
            customerId = cursor.getString(cursor.getColumnIndex(userColumnCustomerID))
            customerData = cursor.getString(cursor.getColumnIndex(userColumnCustomerData))
        }
    }

    /**
     * parentCommunityId is read as an int; the parent row itself is not loaded.
     */
    @SuppressLint("Range")
    private fun getCommunity(cursor: Cursor): Community {
        return Community().apply {
            id = cursor.getInt(cursor.getColumnIndex(communityColumnId))
            changeInc = cursor.getInt(cursor.getColumnIndex(communityColumnChangeInc))
            name = cursor.getString(cursor.getColumnIndex(communityColumnName))
            parentCommunityId = cursor.getInt(cursor.getColumnIndex(communityColumnParentCommunityId))
            displayName = cursor.getString(cursor.getColumnIndex(communityColumnDisplayName))
            description =
                    cursor.getString(cursor.getColumnIndex(communityColumnCommunityDescription))
            dateTime = cursor.getLong(cursor.getColumnIndex(communityColumnDateTime))
        }
    }

    /**
     * Reads group fields only; the roles a group holds are stored on the rules in RoleInGroup.
     */
    @SuppressLint("Range")
    private fun getGroup(cursor: Cursor): Group {
        return Group().apply {
            id = cursor.getInt(cursor.getColumnIndex(groupColumnId))
            changeInc = cursor.getInt(cursor.getColumnIndex(groupColumnChangeInc))
            name = cursor.getString(cursor.getColumnIndex(groupColumnName))
            communityId = cursor.getInt(cursor.getColumnIndex(groupColumnCommunityId))
            displayName = cursor.getString(cursor.getColumnIndex(groupColumnDisplayName))
            dateTime = cursor.getLong(cursor.getColumnIndex(groupColumnDateTime))
        }
    }

    /**
     * Returns the group roles of one rule, found by kind and id together; an empty list means none
     * are stored or the database is closed.
     */
    @SuppressLint("Range")
    private fun getRoleInGroupList(databaseRuleType: DatabaseRuleType, ruleId: Int): ArrayList<RoleInGroup> {
        val roleInGroupList = ArrayList<RoleInGroup>()

        if (mDb == null) {
            VeldaLiaLog.e("getRoleInGroupList - Error : The database instance is null")
        }

        mDb?.query(
            TableName.ROLE_IN_GROUP.value,
            null,
            "$roleInGroupColumnDatabaseRuleType = ${databaseRuleType.value} AND $roleInGroupColumnDatabaseRuleId = $ruleId",
            null,
            null,
            null,
            null,
        )
            ?.apply {
                if (moveToFirst()) {
                    do {
                        val roleInGroup = RoleInGroup()
                        // The role is stored as an integer and narrowed back to the byte put by
                        // the rebuild helper.
                        roleInGroup.role = getInt(getColumnIndex(roleInGroupColumnRole)).toByte()
                        roleInGroup.groupId = getInt(getColumnIndex(roleInGroupColumnGroupId))
                        roleInGroup.groupChangeInc = getInt(getColumnIndex(roleInGroupColumnGroupChangeInc))
                        roleInGroupList.add(roleInGroup)
                    } while (moveToNext())
                }

                close()
            }

        return roleInGroupList
    }

    /**
     * Same body as the private insert, with its own log text, used only for DBObjectMedia;
     * CONFLICT_REPLACE gives it the insert-or-replace behaviour.
     */
    private fun insertOrReplaceDBObjectMedia(table: TableName, contentValues: ContentValues) {
        val database = mDb

        if (database == null) {
            VeldaLiaLog.e("VeldaLiaDatabase.insertOrReplaceDBObjectMedia - Error : The database instance is null")
            return
        }

        try {
            // Starts an IMMEDIATE transaction rather than an EXCLUSIVE one, scoped to this single
            // row.
            database.beginTransactionNonExclusive()
            database.insertWithOnConflict(table.value, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
            // Marks success only after the insert returns. If the insert throws, this is skipped,
            // and endTransaction in finally rolls the insert back.
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            VeldaLiaLog.e("VeldaLiaDatabase.insertOrReplace in $table - Error : Unable to insert into the database", e)
        }
        finally {
            // Always ends the transaction, with a commit or a rollback, so a failed insert never
            // leaves the handle inside an open transaction.
            database.endTransaction()
        }
    }

    /**
     * Every insert in this class except insertOrReplaceDBObjectMedia ends here, so each row is its
     * own transaction. CONFLICT_REPLACE deletes any row that clashes on a key and inserts the new
     * one, while in keyless tables nothing clashes and the row is appended. Exceptions are logged
     * and swallowed, so callers cannot tell a failed insert from a good one.
     */
    private fun insert(table: TableName, contentValues: ContentValues) {
        val database = mDb

        if (database == null) {
            VeldaLiaLog.e("VeldaLiaDatabase.insert in $table - Error : The database instance is null")
            return
        }

        try {
            database.beginTransactionNonExclusive()
            // For keyed tables this is an upsert; e.g. writing User id 7 twice leaves one row with
            // the second values.
            database.insertWithOnConflict(table.value, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
            database.setTransactionSuccessful()
        } catch (e: java.lang.Exception) {
            VeldaLiaLog.e("VeldaLiaDatabase.insert in $table - Error : Unable to insert into the database", e)
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Deletes every RoleInGroup row of this rule kind and id, then inserts the current list, so an
     * empty list leaves the rule with no group roles.
     */
    private fun insert(databaseRuleType: DatabaseRuleType, ruleId: Int, roleInGroupList: ArrayList<RoleInGroup>) {
        mDb?.delete(
            TableName.ROLE_IN_GROUP.value,
            "$roleInGroupColumnDatabaseRuleType = ${databaseRuleType.value} AND $roleInGroupColumnDatabaseRuleId = $ruleId",
            null,
        )

        // Each row repeats the rule kind and id, so getRoleInGroupList can find it by the same
        // pair.
        for (roleInGroup in roleInGroupList) {
            val roleInGroupCv = ContentValues()

            roleInGroupCv.put(roleInGroupColumnDatabaseRuleType, databaseRuleType.value)
            roleInGroupCv.put(roleInGroupColumnDatabaseRuleId, ruleId)
            roleInGroupCv.put(roleInGroupColumnRole, roleInGroup.role)
            roleInGroupCv.put(roleInGroupColumnGroupId, roleInGroup.groupId)
            roleInGroupCv.put(roleInGroupColumnGroupChangeInc, roleInGroup.groupChangeInc)

            insert(TableName.ROLE_IN_GROUP, roleInGroupCv)
        }
    }
}
