package com.veldalia.localeventmgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldalia.gtwinterface.attrs.AttrEventV2;
import com.veldalia.gtwinterface.attrs.AttrMedia;
import com.veldalia.utils.VeldaLiaLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stores events, their media descriptions and attachment file sizes in three SQLite tables. A
 * single connection is held from open() to close().
 */
public class LocalEventDBAdapter {

	private static final String LOGTAG = "LocalEventDBAdapter";
	private static final String DATABASE_NAME = "oklubevents.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate all three tables, so every stored
	 * event, media row and attachment size is lost on the next open.
	 */
	private static final int DATABASE_VERSION = 9;
	// name of the table storing events
	private static final String TABLE_EVENT_NAME = "Event";
	// name of the table storing media informations
	private static final String TABLE_EVENT_MEDIA_NAME = "EventMedia";
	// name of the table storing media attachments informations
	private static final String TABLE_EVENT_ATTACHMENT_NAME = "EventAttachment";

	// attributes of the table "Event"
	private static final String TABLE_EVENT_COL_ID = "EventId";
	private static final String TABLE_EVENT_COL_EVT_DT = "EventDateTime";
	private static final String TABLE_EVENT_COL_VAL_DT = "ValidityDateTime";
	private static final String TABLE_EVENT_COL_TYPE = "Type";
	private static final String TABLE_EVENT_COL_USER = "User";
	private static final String TABLE_EVENT_COL_COMM = "Community";
	private static final String TABLE_EVENT_COL_PARAM = "Parameters";
	private static final String TABLE_EVENT_COL_EVT_RECDT = "ReceiveDateTime";
	private static final String TABLE_EVENT_COL_EVT_READDT = "ReadDateTime";
	private static final String TABLE_EVENT_COL_EVT_UNCONCERNEDDT = "UnconcernedDateTime";
	private static final String TABLE_EVENT_COL_OWNER = "Owner";
	private static final String[] TABLE_EVENT_ALL_COL = {
		TABLE_EVENT_COL_ID,
		TABLE_EVENT_COL_EVT_DT,
		TABLE_EVENT_COL_VAL_DT,
		TABLE_EVENT_COL_TYPE,
		TABLE_EVENT_COL_USER,
		TABLE_EVENT_COL_COMM,
		TABLE_EVENT_COL_PARAM,
		TABLE_EVENT_COL_EVT_RECDT,
		TABLE_EVENT_COL_EVT_READDT,
		TABLE_EVENT_COL_EVT_UNCONCERNEDDT,
		TABLE_EVENT_COL_OWNER
	};
	
	// attributes of the table "EventMedia"
	private static final String TABLE_EVENT_MEDIA_COL_EVENT_ID = "EventId";
	private static final String TABLE_EVENT_MEDIA_COL_ID = "Id";
	private static final String TABLE_EVENT_MEDIA_COL_TYPE = "Type";
	private static final String TABLE_EVENT_MEDIA_COL_SIZE = "Size";
	private static final String TABLE_EVENT_MEDIA_COL_FILENAME = "Filename";
	private static final String TABLE_EVENT_MEDIA_COL_DATETIME = "Datetime";
	private static final String TABLE_EVENT_MEDIA_COL_THUMBNAIL_OF = "ThumbnailOf";
	private static final String[] TABLE_EVENT_MEDIA_ALL_COL = {
		TABLE_EVENT_MEDIA_COL_EVENT_ID,
		TABLE_EVENT_MEDIA_COL_ID,
		TABLE_EVENT_MEDIA_COL_TYPE,
		TABLE_EVENT_MEDIA_COL_SIZE,
		TABLE_EVENT_MEDIA_COL_FILENAME,
		TABLE_EVENT_MEDIA_COL_DATETIME,
		TABLE_EVENT_MEDIA_COL_THUMBNAIL_OF
	};
	
	// attributes of the table "EventAttachment"
	private static final String TABLE_EVENT_ATTACHMENT_COL_EVENT_ID = "EventId";
	private static final String TABLE_EVENT_ATTACHMENT_COL_ATTACHMENT_ID = "AttachmentId";
	private static final String TABLE_EVENT_ATTACHMENT_COL_MEDIASIZE = "MediaFileSize";

	private final Context mAppContext;
	private LocalEventDBOpenHelper mDBHelper;
	/**
	 * This stays null until open() succeeds, and every public method checks it first.
	 */
	private SQLiteDatabase mDb = null;
	
	/**
	 * Retrieves all attributes of all medias associated to an event
	 * and insert these in the AttrEventV2 object given in parameters 
	 * @param p_event : The event object on which all medias has to be loaded
	 */
	private void loadAttrMedias(AttrEventV2 p_event) {

		if (mDb == null) {
			VeldaLiaLog.e(
					LOGTAG,
					"LocalEventDBAdapter.loadAttrMedias - Error : The database instance is null");
			return;
		}
		
		// An event without media rows gets an empty list. A row that fails to map is logged and
		// skipped, and the remaining rows are still kept.
		Cursor l_cursor = mDb.query(
				TABLE_EVENT_MEDIA_NAME,
				TABLE_EVENT_MEDIA_ALL_COL,
				TABLE_EVENT_MEDIA_COL_EVENT_ID + "=" + p_event.eventId(),
				null, null, null, null, null);
		
		List<AttrMedia> l_medias = new ArrayList<AttrMedia>();
		while (l_cursor.moveToNext()) {
			AttrMedia l_media = new AttrMedia();
			try {
				l_media.id(l_cursor.getLong(l_cursor
						.getColumnIndex(TABLE_EVENT_MEDIA_COL_ID)));
				l_media.type(l_cursor.getString(l_cursor
						.getColumnIndex(TABLE_EVENT_MEDIA_COL_TYPE)));
				l_media.size(l_cursor.getInt(l_cursor
						.getColumnIndex(TABLE_EVENT_MEDIA_COL_SIZE)));
				l_media.filename(l_cursor.getString(l_cursor
						.getColumnIndex(TABLE_EVENT_MEDIA_COL_FILENAME)));
				l_media.datetime(l_cursor.getLong(l_cursor
						.getColumnIndex(TABLE_EVENT_MEDIA_COL_DATETIME)));
				l_media.thumbnailOf(l_cursor.getLong(l_cursor
						.getColumnIndex(TABLE_EVENT_MEDIA_COL_THUMBNAIL_OF)));
				l_medias.add(l_media);
			} catch (Exception err) {
				VeldaLiaLog
						.e(LOGTAG,
								"LocalEventDBAdapter.loadAttrMedias - Error : Unable to map the query result with an object AttrMedia",err);
			}
		}

		// The event's media list is replaced, even when the new list is empty.
		p_event.medias(l_medias);
		l_cursor.close();
	}
	
	/**
	 * Retrieves all attributes of an event
	 * and insert these in the AttrEventV2 object given in parameters
	 * @param p_cursor : The Cursor returned by the SQL query containing all event attributes to retrieve in the database
	 */
	private AttrEventV2 loadEvent(Cursor p_cursor) {

		AttrEventV2 l_event = new AttrEventV2();
		
		try {
			l_event.eventId(p_cursor.getLong(p_cursor
					.getColumnIndex(TABLE_EVENT_COL_ID)));
			l_event.eventDateTime(p_cursor.getLong(p_cursor
					.getColumnIndex(TABLE_EVENT_COL_EVT_DT)));
			l_event.validityDateTime(p_cursor.getLong(p_cursor
					.getColumnIndex(TABLE_EVENT_COL_VAL_DT)));
			l_event.type(p_cursor.getInt(p_cursor
					.getColumnIndex(TABLE_EVENT_COL_TYPE)));
			l_event.userId(p_cursor.getInt(p_cursor
					.getColumnIndex(TABLE_EVENT_COL_USER)));
			l_event.communityId(p_cursor.getInt(p_cursor
					.getColumnIndex(TABLE_EVENT_COL_COMM)));
			l_event.parameters(p_cursor.getString(p_cursor
					.getColumnIndex(TABLE_EVENT_COL_PARAM)));
			l_event.receiveDateTime(p_cursor.getLong(p_cursor
					.getColumnIndex(TABLE_EVENT_COL_EVT_RECDT)));
			l_event.readDateTime(p_cursor.getLong(p_cursor
					.getColumnIndex(TABLE_EVENT_COL_EVT_READDT)));
			l_event.unconcernedDateTime(p_cursor.getLong(p_cursor
					.getColumnIndex(TABLE_EVENT_COL_EVT_UNCONCERNEDDT)));
			l_event.owner(p_cursor.getInt(p_cursor
					.getColumnIndex(TABLE_EVENT_COL_OWNER)));
			// This opens a second cursor on the media table while the caller's event cursor is
			// still positioned on the current row.
			loadAttrMedias(l_event);
		} catch (Exception err) {
			VeldaLiaLog
					.e(LOGTAG,
							"LocalEventDBAdapter.loadEvent - Error : Unable to map the query result with an object AttrEventV2",err);
			// If mapping fails partway, the half-filled event is dropped and a blank AttrEventV2
			// is converted instead. The failure path therefore does not return null from this
			// method.
			l_event = new AttrEventV2();
		}
		
		// The AttrEventV2 read has to be converted to its specific event type before returning it
		return AttrEventConverter.convertToSpecificEvent(l_event);
	}
	

	/**
	 * Constructor
	 * @param p_appContext : The context on which database querying is instancie
	 */
	public LocalEventDBAdapter(Context p_appContext) {
		mAppContext = p_appContext;
		mDBHelper = new LocalEventDBOpenHelper(mAppContext, DATABASE_NAME,
				null, DATABASE_VERSION);
	}
	
	/**
	 * Closes the database
	 */
	public void close() {
		// After close, every method logs an error and returns its default (empty list, 0, false or
		// null) until open() succeeds again.
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}
	
	/**
	 * Deletes the given event from the database
	 * @param p_event : The event to delete
	 */
	public void delete(AttrEventV2 p_event) {
		
		if(mDb == null) {
			VeldaLiaLog.e(LOGTAG,
					"LocalEventDBAdapter.purgeEventAlertsOlderThan - Error : The database instance is null");
			return;
		}
		
		// delete all event's attachments
		for (EventMediaAttachment l_attachment: p_event.getMediaAttachmentList()) {
			VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.deleteEvent : delete event attachment : Event : "+p_event.eventId()+", attachment : "+l_attachment.getMediaAttachmentId());
			LocalEventManager.deleteMediaFile(p_event.eventId(), l_attachment.getMediaAttachmentId());
		}
		
		// delete event info and medias info
		mDb.delete(TABLE_EVENT_NAME, TABLE_EVENT_COL_ID + "="
				+ p_event.eventId() + " AND " + TABLE_EVENT_COL_OWNER + "=?",
				new String[] { String.valueOf(p_event.owner()) });
		mDb.delete(TABLE_EVENT_MEDIA_NAME, TABLE_EVENT_MEDIA_COL_EVENT_ID
				+ "=" + p_event.eventId(), null);
		mDb.delete(TABLE_EVENT_ATTACHMENT_NAME,
				TABLE_EVENT_ATTACHMENT_COL_EVENT_ID + "="
						+ p_event.eventId(), null);
	}

	/**
	 * Deletes all events from the database
	 */
	public void deleteAllEvents() {
		
		if(mDb == null) {
			VeldaLiaLog.e(LOGTAG,
					"LocalEventDBAdapter.deleteAllEvents - Error : The database instance is null");
			return;
		}
		
		int l_deletedEventNb = mDb.delete(
				TABLE_EVENT_NAME,
				null,
				null);
		VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.deleteAllEvents done ok : "+l_deletedEventNb+" events deleted");
		
		// also delete all media informations
		mDb.delete(TABLE_EVENT_MEDIA_NAME, null, null);
		VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.deleteAllEvents media table content deleted");
		
		// also delete all attachement informations
		mDb.delete(TABLE_EVENT_ATTACHMENT_NAME, null, null);
		VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.deleteAllEvents attachment table content deleted");
		
		// finally delete the whole directory containing Local Events file cache (images, ...)
		LocalEventManager.deleteMediaDir();
	}
	
	/**
	 * Deletes the event Id as an argument from the database
	 * @param p_eventId : The id of the event to delete
	 */
	public void deleteEvent(long p_eventId) {
		
		if(mDb == null) {
			VeldaLiaLog.e(LOGTAG,
					"LocalEventDBAdapter.deleteEvent - Error : The database instance is null");
			return;
		}
		
		// One row can match per owner. The result is ordered by id and capped at 20 rows.
		Cursor l_cursor = mDb.query(TABLE_EVENT_NAME,
				TABLE_EVENT_ALL_COL, TABLE_EVENT_COL_ID
						+ "=" + p_eventId,null,null,null,TABLE_EVENT_COL_ID,"20");
		
		if (l_cursor.moveToFirst()) {
			VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.deleteEvent - "
					+ l_cursor.getCount() + " are going to be deleted ...");
			do {
				// Each row goes through loadEvent so that delete() also removes the event's media
				// files on disk. A plain SQL delete would leave those files behind.
				delete(loadEvent(l_cursor));
			} while (l_cursor.moveToNext());
			VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.deleteEvent done ok");
		} else {
			VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.deleteEvent - No event to purge");
		}
		l_cursor.close();
	}
	
	/**
	 * Deletes all events whose validity date-time is in the past from the database.
	 * @return an empty list
	 */
	public List<Long> deleteNoMoreValidEvents() {
		
		// No code path adds to this list, so every caller receives it empty.
		List<Long> l_result = new ArrayList<Long>();
		
		if(mDb == null) {
			VeldaLiaLog.e(LOGTAG,
					"LocalEventDBAdapter.deleteNoMoreValidEvents - Error : The database instance is null");
			return l_result;
		}
		
		// Date.getTime() gives epoch milliseconds, the same unit insertEvent stores for
		// timestamps.
		Date l_currentDate = Calendar.getInstance().getTime();
		long l_currentDTInUS = l_currentDate.getTime();
		
		// Rows whose validity is 0 are never purged here, only those with a nonzero validity
		// earlier than now.
		Cursor l_cursor = mDb.query(TABLE_EVENT_NAME,
				TABLE_EVENT_ALL_COL,
				"("+TABLE_EVENT_COL_VAL_DT + "<" + l_currentDTInUS + " AND "+TABLE_EVENT_COL_VAL_DT+"<>0)",
				null,null,null,TABLE_EVENT_COL_ID);
		
		if (l_cursor.moveToFirst()) {
			VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.deleteNoMoreValidEvents - "
					+ l_cursor.getCount() + " are going to be deleted ...");
			do {
				delete(loadEvent(l_cursor));
			} while (l_cursor.moveToNext());
			VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.deleteNoMoreValidEvents done ok");
		} else {
			VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.deleteNoMoreValidEvents - No event to purge");
		}
		l_cursor.close();
		
		return l_result;
	}

	/**
	 * Retreives all event Ids and returns them as an list
	 * @param p_ownerID : Specifies that only events received for the given object Id should be included
	 * @return The list of all event Ids registered in the database
	 */
	public List<Long> getAllEventIdList(int p_ownerID) {
		
		List<Long> l_eventIds = new ArrayList<Long>();
		
		if (mDb == null) {
			VeldaLiaLog
					.e(LOGTAG,
							"LocalEventDBAdapter.getAllEventIdList - Error : The database instance is null");
			return l_eventIds;
		}
		
		// Ids come back in ascending order.
		Cursor l_cursor = mDb.query(TABLE_EVENT_NAME,
				TABLE_EVENT_ALL_COL, TABLE_EVENT_COL_OWNER+
				"="+p_ownerID,null,null,null,TABLE_EVENT_COL_ID,null);
		
		while (l_cursor.moveToNext()) {
			l_eventIds.add(l_cursor.getLong(l_cursor
					.getColumnIndex(TABLE_EVENT_COL_ID)));
		}
		
		l_cursor.close();
		return l_eventIds;
	}
	
	/**
	 * Gives the biggest Id of all events contained in the database
	 * @param p_ownerID : Specifies that only events received for the given object Id should be included
	 * @return The biggest event Id
	 */
	public long getBiggestEventId(int p_ownerID) {
		
		long l_biggest_event_id = 0;
		
		if (mDb == null) {
			VeldaLiaLog.e(LOGTAG,
					"LocalEventDBAdapter.getBiggestEventId - Error : The database instance is null");
			return l_biggest_event_id;
		}

		// Sorting ids in descending order with a limit of 1 yields the maximum. The result is 0
		// when the owner has no events or the database is closed, so 0 cannot be told apart from a
		// stored id of 0.
		Cursor l_cursor = mDb.query(TABLE_EVENT_NAME,
				new String[] { TABLE_EVENT_COL_ID }, TABLE_EVENT_COL_OWNER+
				"="+p_ownerID,null,null,null,TABLE_EVENT_COL_ID+" DESC","1");
		
		if (l_cursor.getCount() == 1) {
			
			l_cursor.moveToFirst();
			l_biggest_event_id = l_cursor.getLong(l_cursor
					.getColumnIndex(TABLE_EVENT_COL_ID));
		}
		
		l_cursor.close();

		return l_biggest_event_id;
	}

	/**
	 * Retreives and returns the event having the id given in parameters
	 * @param p_eventId : the event Id to load from the database
	 * @return The specified event, <code>null</code> if not found
	 */
	public AttrEventV2 getEvent(long p_eventId) {
		
		if (mDb == null) {
			VeldaLiaLog.e(LOGTAG,
					"LocalEventDBAdapter.getEvent - Error : The database instance is null");
			return null;
		}

		// The query does not filter by owner and has no ORDER BY. If the id exists for several
		// owners, only the first row returned is loaded.
		Cursor l_cursor = mDb.query(TABLE_EVENT_NAME,
				TABLE_EVENT_ALL_COL, TABLE_EVENT_COL_ID
						+ "=" + p_eventId, null, null, null, null, null);
		AttrEventV2 l_event = null;
		if (l_cursor.moveToFirst()) {
			l_event = loadEvent(l_cursor);
		}

		l_cursor.close();

		return l_event;
	}
	
	/**
	 * Get the file size of the attachment identified by the specified parameters.
	 * @param p_eventId : the event Id of the media attachment looked for
	 * @param p_attachmentId : the attchment Id of the media attachment looked for
	 * @return The size in octets of the specified file attachment. 0 if not found in the database.
	 */
	public long getEventAttachmentFileSize(long p_eventId, long p_attachmentId) {
		
		if (mDb == null) {
			VeldaLiaLog.e(LOGTAG,
					"getEventAttachmentFileSize.getEventAttachmentFileSize - Error : The database instance is null");
			return 0;
		}

		Cursor l_cursor = mDb.query(TABLE_EVENT_ATTACHMENT_NAME,
				new String[] { TABLE_EVENT_ATTACHMENT_COL_MEDIASIZE },
				TABLE_EVENT_ATTACHMENT_COL_EVENT_ID + "=" + p_eventId
						+ " AND " + TABLE_EVENT_ATTACHMENT_COL_ATTACHMENT_ID
						+ "=" + p_attachmentId, null, null, null, null, null);
		// The result is 0 both when no row exists and when the database is closed.
		long l_size = 0;
		if (l_cursor.moveToFirst()) {
			l_size = l_cursor.getLong(l_cursor
					.getColumnIndex(TABLE_EVENT_ATTACHMENT_COL_MEDIASIZE));
		}

		l_cursor.close();

		return l_size;
	}

	/**
	 * Retrieves and returns a list of events from the database
	 * It only returns events whose validity date-time is in the future
	 * @param p_ownerID : The identifier of the object that is owner of theire events
	 * @param p_eventType : The total code of the type of events to be returned. Only events having the same type will be returned
	 * @return The list of the specified events
	 */
	public List<AttrEventV2> getEvents(int p_ownerID, int p_eventType) {

		List<AttrEventV2> l_events = new ArrayList<AttrEventV2>();
		
		if (mDb == null) {
			VeldaLiaLog.e(LOGTAG,
					"LocalEventDBAdapter.getEvents - Error : The database instance is null");
			return l_events;
		}

		Cursor l_cursor = mDb.query(TABLE_EVENT_NAME,
				TABLE_EVENT_ALL_COL, TABLE_EVENT_COL_TYPE + "="
						+ p_eventType + " AND " + TABLE_EVENT_COL_OWNER + "=" + p_ownerID, null, null, null,
				TABLE_EVENT_COL_ID, null);

		while (l_cursor.moveToNext()) {
			AttrEventV2 l_event = loadEvent(l_cursor);
			if (l_event != null) {
				// The validity check is done in Java on each loaded event, not in the SQL, so
				// expired rows are still read and mapped.
				if (l_event.isTimeValid()) {
					l_events.add(l_event);
				}
			}
		}

		l_cursor.close();

		return l_events;
	}
	
	/**
	 * Retrieves and returns a list of events related to an element from the database
	 * It only returns events whose validity date-time is in the future
	 * @param p_ownerID : The identifier of the ojbect that is owner of theire events
	 * @param p_eventType : The total code of the type of events to be returned. Only events having the same type will be returned
	 * @param p_relatedViewId : the object Id of the objects that have to be "part" of the related events
	 * @return The list of the related events
	 */
	public List<AttrEventV2> getEventsRelatedToId(int p_ownerID, int p_eventType, long p_relatedViewId) {
		
		List<AttrEventV2> l_events = new ArrayList<AttrEventV2>();

		if (mDb == null) {
			VeldaLiaLog
					.e(LOGTAG,
							"LocalEventDBAdapter.getEventsRelatedToId - Error : The database instance is null");
			return l_events;
		}

		// The related id is matched as a whole number of the parameters text (JSON, so it never
		// starts or ends it): 12 matches "crisisCtxId":12 but not 123, 412 or 4.12.
		Cursor l_cursor = mDb.query(TABLE_EVENT_NAME,
				TABLE_EVENT_ALL_COL, TABLE_EVENT_COL_TYPE + "=? AND " + TABLE_EVENT_COL_OWNER + "=? AND ("
						+ TABLE_EVENT_COL_ID + "=? OR " + TABLE_EVENT_COL_PARAM + " GLOB ?)",
				new String[] { String.valueOf(p_eventType), String.valueOf(p_ownerID), String.valueOf(p_relatedViewId),
						"*[^0-9.]" + p_relatedViewId + "[^0-9.]*" }, null, null,
				TABLE_EVENT_COL_ID, null);

		while (l_cursor.moveToNext()) {
			AttrEventV2 l_event = loadEvent(l_cursor);
			if (l_event != null) {
				if (l_event.isTimeValid()) {
					l_events.add(l_event);
				}
			}
		}
		
		l_cursor.close();
		return l_events;
	}
	
	/**
	 * Looks for the next event that will no more valid (validity date-time in the future)
	 * @return The validity date-time of the event that will be the next the one not to be concidered as valid.
	 */
	public long getNextNoMoreValidEventsDateTime() {
		
		long l_result = 0;
	
		if (mDb == null) {
			VeldaLiaLog.e(LOGTAG,
					"LocalEventDBAdapter.getNextNoMoreValidEventsDateTime - Error : The database instance is null");
			return l_result;
		}

		// Only validities still in the future are considered, so 0 and past values are skipped.
		// The result is 0 when no such event exists.
		Cursor l_cursor = mDb.query(TABLE_EVENT_NAME,
				new String[] { TABLE_EVENT_COL_VAL_DT },
				TABLE_EVENT_COL_VAL_DT + ">?", new String[] { String.valueOf(System.currentTimeMillis()) }, null, null,
				TABLE_EVENT_COL_VAL_DT, "1");
		if (l_cursor.moveToFirst()) {
			l_result = l_cursor.getLong(l_cursor
					.getColumnIndex(TABLE_EVENT_COL_VAL_DT));
		}

		l_cursor.close();

		return l_result;
	}

	/**
	 * Inserts the given event in the database
	 * @param p_event : The event to insert in the database
	 */
	public boolean insertEvent(AttrEventV2 p_event) {

		if (mDb == null) {
			VeldaLiaLog.e(LOGTAG,
					"LocalEventDBAdapter.insertEvent - Error : The database instance is null");
			return false;
		}

		try {
			// The event row and all its media rows commit together. A failure in any
			// insertOrThrow, such as a duplicate (EventId, Owner) or (EventId, Id) key, skips
			// setTransactionSuccessful, so endTransaction rolls back everything.
			mDb.beginTransaction();
			// insert the event
			ContentValues l_cvEvent = new ContentValues();
			l_cvEvent.put(TABLE_EVENT_COL_ID, p_event.eventId());
			l_cvEvent.put(TABLE_EVENT_COL_EVT_DT, p_event.eventDateTime());
			l_cvEvent.put(TABLE_EVENT_COL_VAL_DT, p_event.validityDateTime());
			l_cvEvent.put(TABLE_EVENT_COL_TYPE, p_event.type());
			l_cvEvent.put(TABLE_EVENT_COL_USER, p_event.userId().objectDbId());
			l_cvEvent.put(TABLE_EVENT_COL_COMM,
					p_event.communityId().objectDbId());
			l_cvEvent.put(TABLE_EVENT_COL_PARAM, p_event.parameters().string());
			Calendar l_currentDate = Calendar.getInstance();
			// A receive time of 0 means none was given, so the current epoch milliseconds are
			// stored instead.
			if(p_event.receiveDateTime()!=0)
				l_cvEvent.put(TABLE_EVENT_COL_EVT_RECDT, p_event.receiveDateTime());
			else
				l_cvEvent.put(TABLE_EVENT_COL_EVT_RECDT, l_currentDate.getTimeInMillis());
			l_cvEvent.put(TABLE_EVENT_COL_EVT_READDT, p_event.readDateTime());
			l_cvEvent.put(TABLE_EVENT_COL_EVT_UNCONCERNEDDT, p_event.unconcernedDateTime());
			l_cvEvent.put(TABLE_EVENT_COL_OWNER, p_event.owner());
			mDb.insertOrThrow(TABLE_EVENT_NAME, null, l_cvEvent);
			// Now insert attached medias of this event
			for (AttrMedia l_media : p_event.medias()) {
				ContentValues l_cvMedia = new ContentValues();
				l_cvMedia.put(TABLE_EVENT_MEDIA_COL_EVENT_ID, p_event.eventId());
				l_cvMedia.put(TABLE_EVENT_MEDIA_COL_ID, l_media.id());
				l_cvMedia.put(TABLE_EVENT_MEDIA_COL_TYPE, l_media.type());
				l_cvMedia.put(TABLE_EVENT_MEDIA_COL_SIZE, l_media.size());
				l_cvMedia.put(TABLE_EVENT_MEDIA_COL_FILENAME, l_media.filename());
				l_cvMedia.put(TABLE_EVENT_MEDIA_COL_DATETIME, l_media.datetime());
				l_cvMedia.put(TABLE_EVENT_MEDIA_COL_THUMBNAIL_OF,
						l_media.thumbnailOf());
				mDb.insertOrThrow(TABLE_EVENT_MEDIA_NAME,
						null, l_cvMedia);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception err) {
			VeldaLiaLog
					.e(LOGTAG,
							"LocalEventDBAdapter.insertEvent - Error : Unable to insert into the database",err);
			return false;
		} finally {
			// This runs on both the success and the early-return path, and ends the transaction
			// either way.
			mDb.endTransaction();
		}

		return true;
	}
	
	/**
	 * This method can be used to set the read time-stamp of a specific event.
	 * @param p_eventId : the id of the event that is been read.
	 * @return true if the update was successful, false otherwise
	 */
	public boolean markEventAsRead(long p_eventId) {
		
		if (mDb == null) {
			VeldaLiaLog.e(LOGTAG,
					"LocalEventDBAdapter.markEventAsRead - Error : The database instance is null");
			return false;
		}
		
		ContentValues l_cvMedia = new ContentValues();
		l_cvMedia.put(TABLE_EVENT_COL_EVT_READDT, System.currentTimeMillis());
		
		// Only the event with the given id that has not been read yet is updated
		int l_numRows =  mDb.update(TABLE_EVENT_NAME,
				l_cvMedia,
				TABLE_EVENT_COL_ID + "=" + p_eventId + " AND "
						+ TABLE_EVENT_COL_EVT_READDT + "=0", null);
		if(l_numRows==1){
			return true;
		}
		else if(l_numRows==0){
			VeldaLiaLog.e(LOGTAG,
					"LocalEventDBAdapter.markEventAsRead - Error : unable to update the event. event Id = " + p_eventId);
			return false;
		}
		else{
			// More than one row can match, because the key also includes Owner. The stamp was
			// still written, so true is returned.
			VeldaLiaLog.e(LOGTAG,
					"LocalEventDBAdapter.markEventAsRead - Error : more than one event has been updated. It should not. event Id = " + p_eventId);
			return true;
		}
	}
	
	/**
	 * Opens the database
	 */
	public boolean open() {
		
		// Calling open twice keeps the existing connection and still reports success.
		if (mDb != null) {
			VeldaLiaLog
					.w(LOGTAG,
							"LocalEventDBAdapter.open - Warning : The database is already open");
			return true;
		}

		try {
			// This may run onCreate or onUpgrade first, which can wipe all data when the version
			// changed.
			mDb = mDBHelper.getWritableDatabase();
		} catch (SQLiteException sqle) {
			VeldaLiaLog
					.e(LOGTAG,
							"LocalEventDBAdapter.open - Error : Unable to open the database " + DATABASE_NAME+" - ",sqle);
			// mDb is reset so that every other method keeps returning its default value.
			mDb = null;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Purge all alert events older than the specified date
	 * @param p_expiredEventDateTime : specifies that only alert event with an event date-time older
	 * than this parameter will be deleted
	 */
	public void purgeEventAlertsOlderThan(long p_expiredEventDateTime) {
		
		if(mDb == null) {
			VeldaLiaLog.e(LOGTAG,
					"LocalEventDBAdapter.purgeEventAlertsOlderThan - Error : The database instance is null");
			return;
		}
		
		// Alerts on the boundary are purged, because the comparison is <=. The crisis purge below
		// uses a strict <.
		String selection = "("+TABLE_EVENT_COL_TYPE + "="
				+ 10 + " OR "+TABLE_EVENT_COL_TYPE + "="
				+ 15 + " OR "+TABLE_EVENT_COL_TYPE + "="
				+ 21 + " OR "+TABLE_EVENT_COL_TYPE + "="
				+ 25 +") AND "+TABLE_EVENT_COL_EVT_DT + "<="
				+ p_expiredEventDateTime;
		
		Cursor l_cursor = mDb.query(TABLE_EVENT_NAME,
				TABLE_EVENT_ALL_COL, selection,
				null,null,null,TABLE_EVENT_COL_ID);
		
		if (l_cursor.moveToFirst()) {
			VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.purgeEventAlertsOlderThan - "
					+ l_cursor.getCount() + " are going to be deleted ...");
			// Delete all the matching events
			do {
				delete(loadEvent(l_cursor));
			} while (l_cursor.moveToNext());
			VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.purgeEventAlertsOlderThan done ok");
		} else {
			VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.purgeEventAlertsOlderThan - No event to purge");
		}
		l_cursor.close();
	}
	
	/**
	 * Purge all crisis events that are older than the specified date
	 * @param p_expiredEventDateTime : specifies that only crisis event with an event date-time older
	 * than this parameter will be deleted
	 */
	public void purgeEventCrisisOlderThan(long p_expiredEventDateTime) {
		
		if(mDb == null) {
			VeldaLiaLog.e(LOGTAG,
					"LocalEventDBAdapter.purgeEventCrisisOlderThan - Error : The database instance is null");
			return;
		}
		
		// This is a strict comparison: a crisis event dated exactly at the limit is kept.
		String selection = "("+TABLE_EVENT_COL_TYPE + "="
				+ 81 + " OR "+TABLE_EVENT_COL_TYPE + "="
				+ 161 + " OR "+TABLE_EVENT_COL_TYPE + "="
				+ 92 +") AND "+TABLE_EVENT_COL_EVT_DT
				+ "<" + p_expiredEventDateTime;
		
		Cursor l_cursor = mDb.query(TABLE_EVENT_NAME,
				TABLE_EVENT_ALL_COL, selection,
				null,null,null,TABLE_EVENT_COL_ID);
		
		if (l_cursor.moveToFirst()) {
			VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.purgeEventCrisisOlderThan - "
					+ l_cursor.getCount() + " are going to be deleted ...");
			// Delete all the matching events
			do {
				delete(loadEvent(l_cursor));
			} while (l_cursor.moveToNext());
			VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.purgeEventCrisisOlderThan done ok");
		} else {
			VeldaLiaLog.d(LOGTAG, "LocalEventDBAdapter.purgeEventCrisisOlderThan - No event to purge");
		}
		l_cursor.close();
	}

	/**
	 * Stores in the database the size of a specific attachment id of a specific event.
	 * @param p_eventId : The event Id of the attachment
	 * @param p_attachmentId : The attachment id to be saved
	 * @param p_filesize : The file size to be stored
	 */
	public boolean updateEventMediaFileSize(long p_eventId, long p_attachmentId,
			int p_filesize) {
		
		if (mDb == null) {
			VeldaLiaLog
					.e(LOGTAG,
							"LocalEventDBAdapter.updateEventMediaFileSize - Error : The database instance is null");
			return false;
		}
		
		ContentValues l_cvAttachment = new ContentValues();
		l_cvAttachment.put(TABLE_EVENT_ATTACHMENT_COL_EVENT_ID,
				p_eventId);
		l_cvAttachment.put(TABLE_EVENT_ATTACHMENT_COL_ATTACHMENT_ID,
				p_attachmentId);
		l_cvAttachment.put(TABLE_EVENT_ATTACHMENT_COL_MEDIASIZE, p_filesize);
		// This is an upsert keyed on (EventId, AttachmentId): update the row first, and insert
		// only when no row matched.
		int l_nbRowsUpdated = mDb
				.update(TABLE_EVENT_ATTACHMENT_NAME, l_cvAttachment,
						TABLE_EVENT_ATTACHMENT_COL_EVENT_ID + "=" + p_eventId
								+ " AND " + TABLE_EVENT_ATTACHMENT_COL_ATTACHMENT_ID
								+ "=" + p_attachmentId, null);
		// If the event Id is not found, add it
		if (l_nbRowsUpdated == 0) {
			// The insert result is not checked; true is returned whenever the database is open.
			mDb.insert(TABLE_EVENT_ATTACHMENT_NAME, null,
					l_cvAttachment);

		}
		
		return true;
	}
	
	/**
	 * Local class that manages the creation and update of the events database
	 */
	private static class LocalEventDBOpenHelper extends SQLiteOpenHelper {

		/**
		 * The key is (EventId, Owner), so the same EventId may be stored once per owner. Queries
		 * that filter on EventId alone can therefore match more than one row.
		 */
		private static final String DB_CREATE_STEP1 = "CREATE TABLE "
				+ TABLE_EVENT_NAME + " (" + TABLE_EVENT_COL_ID
				+ " INTEGER," + TABLE_EVENT_COL_EVT_DT
				+ " INTEGER," + TABLE_EVENT_COL_VAL_DT
				+ " INTEGER," + TABLE_EVENT_COL_TYPE + " INTEGER,"
				+ TABLE_EVENT_COL_USER + " INTEGER,"
				+ TABLE_EVENT_COL_COMM + " INTEGER,"
				+ TABLE_EVENT_COL_PARAM + " TEXT,"
				+ TABLE_EVENT_COL_EVT_RECDT + " INTEGER,"
				+ TABLE_EVENT_COL_EVT_READDT + " INTEGER,"
				+ TABLE_EVENT_COL_EVT_UNCONCERNEDDT + " INTEGER,"
				+ TABLE_EVENT_COL_OWNER + " INTEGER,"
				+ "PRIMARY KEY ("+TABLE_EVENT_COL_ID+", "+TABLE_EVENT_COL_OWNER+")"
				+ ");";

		private static final String DB_CREATE_STEP2 = "CREATE TABLE "
				+ TABLE_EVENT_ATTACHMENT_NAME
				+ " (" + TABLE_EVENT_ATTACHMENT_COL_EVENT_ID + " INTEGER,"
				+ TABLE_EVENT_ATTACHMENT_COL_ATTACHMENT_ID + " INTEGER,"
				+ TABLE_EVENT_ATTACHMENT_COL_MEDIASIZE + " INTEGER,"
				+ "PRIMARY KEY ("+TABLE_EVENT_ATTACHMENT_COL_EVENT_ID+", "+TABLE_EVENT_ATTACHMENT_COL_ATTACHMENT_ID+")"
				+ ");";

		private static final String DB_CREATE_STEP3 = "CREATE TABLE "
				+ TABLE_EVENT_MEDIA_NAME
				+ " (" + TABLE_EVENT_MEDIA_COL_EVENT_ID + " INTEGER, "
				+ TABLE_EVENT_MEDIA_COL_ID + " INTEGER, "
				+ TABLE_EVENT_MEDIA_COL_TYPE + " TEXT, " + TABLE_EVENT_MEDIA_COL_SIZE
				+ " INTEGER, " + TABLE_EVENT_MEDIA_COL_FILENAME + " TEXT, "
				+ TABLE_EVENT_MEDIA_COL_DATETIME + " INTEGER, " + TABLE_EVENT_MEDIA_COL_THUMBNAIL_OF + " INTEGER, "
				+ "PRIMARY KEY ("+TABLE_EVENT_MEDIA_COL_EVENT_ID+", "+TABLE_EVENT_MEDIA_COL_ID+")"
				+ ");";

		private static final String DB_DESTROY_STEP1 = "DROP TABLE IF EXISTS "
				+ TABLE_EVENT_NAME + ";";

		private static final String DB_DESTROY_STEP2 = "DROP TABLE IF EXISTS "
				+ TABLE_EVENT_ATTACHMENT_NAME + ";";

		private static final String DB_DESTROY_STEP3 = "DROP TABLE IF EXISTS "
				+ TABLE_EVENT_MEDIA_NAME + ";";

		/**
		 * Creates a new instance of LocalEventDBOpenHelper
		 * @param p_context : The context used during upgrading the database
		 * @param name : the name of the database to be opened
		 * @param factory : the database factory type instance 
		 * @param version : the version of the database to be opened
		 */
		public LocalEventDBOpenHelper(Context p_context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(p_context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase p_db) {
			// All three tables are created in one pass. Their key columns must stay in line with
			// the deletes in delete() and deleteAllEvents().
			p_db.execSQL(DB_CREATE_STEP1);
			p_db.execSQL(DB_CREATE_STEP2);
			p_db.execSQL(DB_CREATE_STEP3);
		}

		@Override
		public void onUpgrade(SQLiteDatabase p_db, int oldVersion, int newVersion) {

			VeldaLiaLog
					.w(LOGTAG,
							"LocalEventDBOpenHelper.onUpgrade : upgrade database from v"
									+ oldVersion + " to v" + newVersion);

			// Every upgrade drops all three tables, whatever oldVersion is, and rebuilds them
			// empty; no rows are carried over. Media files on disk are not touched here.
			p_db.execSQL(DB_DESTROY_STEP1);
			p_db.execSQL(DB_DESTROY_STEP2);
			p_db.execSQL(DB_DESTROY_STEP3);
			onCreate(p_db);
		}
	}
}
