/*
 * Persists SOS frames as rows of one SQLite table, keyed by each frame's global id, and reads them
 * back one at a time. open (read-only) or createNew (read-write) must succeed first; the query and
 * insert methods return 0 or null while mDb is null. getFirstSOSFrame and getNextSOSFrame share
 * mPreviousFrameId to walk rows in ascending _id order. insertSOSFrame batches rows into
 * transactions that end on every tenth insert attempt or at close. Times pass through
 * convertTimeFromLinuxToWindows when written and through convertTimeFromWindowsToLinux when read.
 */
package com.veldalia.sosmgr;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.veldalia.gtwinterface.GatewayClientException;
import com.veldalia.gtwinterface.attrs.AttrSOSFrame;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.io.File;
import java.nio.ByteBuffer;

public class SOSAlertDBAdapter 
{
   private static final String    LOGTAG                                = "SOSAlertDBAdapter";

   private static final String    TABLE_SOSFRAME_NAME     = "SOSFrame";
   private static final String    TABLE_SOSFRAME_COL_ID   = "_id";
   private static final String    TABLE_SOSFRAME_COL_TYPID= "TypeId";
   private static final String    TABLE_SOSFRAME_COL_DT   = "DateTime";
   private static final String    TABLE_SOSFRAME_COL_TYPE = "Type";
   private static final String    TABLE_SOSFRAME_COL_DATA = "Data";
   /**
    * Projection for every full-row query. loadFrame looks columns up by name, so this order is not
    * relied on.
    */
   private static final String[]  TABLE_SOSFRAME_ALL_COL
      = new String[] {TABLE_SOSFRAME_COL_ID,
                      TABLE_SOSFRAME_COL_TYPID,
                      TABLE_SOSFRAME_COL_DT,
                      TABLE_SOSFRAME_COL_TYPE,
                      TABLE_SOSFRAME_COL_DATA
                     };

   /**
    * IF NOT EXISTS means createNew on an existing file keeps its table and rows instead of
    * emptying it.
    */
   private static final String    DB_CREATE_STEP1
      = "CREATE TABLE IF NOT EXISTS "+TABLE_SOSFRAME_NAME+"("
         + TABLE_SOSFRAME_COL_ID     +"      INTEGER  PRIMARY KEY,"
         + TABLE_SOSFRAME_COL_TYPID  +"   INTEGER,"
         + TABLE_SOSFRAME_COL_DT     +" INTEGER,"
         + TABLE_SOSFRAME_COL_TYPE   +"     INTEGER,"
         + TABLE_SOSFRAME_COL_DATA   +"     BLOB"
         +");";

   /**
    * The positional parameters ?1 to ?5 match the bind indexes used in insertSOSFrame.
    */
   private static final String   DB_INSERT_FRAME
      = "INSERT INTO " + TABLE_SOSFRAME_NAME + " ("
                  +TABLE_SOSFRAME_COL_ID+      ", "
                  +TABLE_SOSFRAME_COL_TYPID+   ", "
                  +TABLE_SOSFRAME_COL_DT+      ", "
                  +TABLE_SOSFRAME_COL_TYPE+    ", "
                  +TABLE_SOSFRAME_COL_DATA+") "
                  + "values (?1, ?2, ?3, ?4, ?5);";

   /**
    * Maps the cursor's current row to a frame. It returns null when a column read fails or
    * readDataFromSOSAlertDB cannot parse the Data blob.
    */
   private AttrSOSFrame loadFrame(Cursor pCursor)
   {
      long      lTimeLinux;
      ByteBuffer  lBB;
      AttrSOSFrame lSOSFrame = new AttrSOSFrame();

      try
      {
         lTimeLinux = pCursor.getLong(pCursor.getColumnIndex(TABLE_SOSFRAME_COL_DT));

         lSOSFrame.sosFrameGlobalId(pCursor.getInt(pCursor.getColumnIndex(TABLE_SOSFRAME_COL_ID)));
         lSOSFrame.sosFrameTypeId(pCursor.getInt(pCursor.getColumnIndex(TABLE_SOSFRAME_COL_TYPID)));
         // The stored DateTime value is converted back with convertTimeFromWindowsToLinux,
         // mirroring the conversion done in insertSOSFrame.
         lSOSFrame.sosFrameDateTime(VeldaLiaAppContext.convertTimeFromWindowsToLinux(lTimeLinux));
         lSOSFrame.sosFrameType((byte) pCursor.getInt(pCursor.getColumnIndex(TABLE_SOSFRAME_COL_TYPE)));

         lBB = ByteBuffer.wrap(pCursor.getBlob(pCursor.getColumnIndex(TABLE_SOSFRAME_COL_DATA)));
         try 
         {
            lSOSFrame.readDataFromSOSAlertDB(lBB);
         }
         catch (GatewayClientException e)
         {
            VeldaLiaLog.e(LOGTAG, "SOSAlertDBAdapter.loadFrame - Error : Unable to read the SOS Frame Data", e);

            return null;
         }
      }
      catch (Exception ex)
      {
         VeldaLiaLog.e(LOGTAG, "SOSAlertDBAdapter.loadFrame - Error : Unable to map the query result with an object AttrSOSFrame", ex);
         return null;
      }

      return lSOSFrame;
   }

   private String                     mDbFilePath             = null;
   private SQLiteDatabase             mDb                     = null;
   /**
    * _id of the frame last returned by the iteration. 0 starts before the first row, so rows with
    * an _id of 0 or less are never reached.
    */
   private int                        mPreviousFrameId        = 0;
               
   /**
    * Compiled lazily against the current mDb and then reused. close releases it, so the next
    * insert compiles it against whichever database is then open.
    */
   private SQLiteStatement            mSqlStmtInsertFrame     = null;
               
   /**
    * Counts insert attempts, failed ones included, and decides when a batch transaction ends;
    * open, createNew and close do not reset it.
    */
   private int                        mTESTTransacNumber      = 0;



   /**
    * Releases the statement before the database. Any open transaction is marked successful before
    * it ends, so batched inserts not yet committed are kept.
    */
   public void close()
   {
      if( mSqlStmtInsertFrame != null )
      {
         mSqlStmtInsertFrame.close();
         mSqlStmtInsertFrame = null;
      }
      
      if (mDb != null)
      {
         if (mDb.inTransaction())
         {
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
         }
         mDb.close();
         mDb   = null;
      }
   }

   /**
    * Closes any previous database, then opens or creates the file read-write and ensures the table
    * exists. On either failure mDb is left null and false is returned.
    */
   public boolean createNew(File pFile)
   {
      if (mDb != null)
      {
         close();
      }

      if (pFile == null)
      {
         VeldaLiaLog.e(LOGTAG, "SOSAlertDBAdapter.createNew - Error : The input file name is null");

         return false;
      }

      mDbFilePath       = pFile.getAbsolutePath();
      mPreviousFrameId  = 0;

      try 
      {
         mDb = SQLiteDatabase.openDatabase(mDbFilePath, null,
                                           SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
      } 
      catch (SQLiteException ex)
      {
         VeldaLiaLog.e(LOGTAG, "SOSAlertDBAdapter.createNew - Error : Unable to create the database " + mDbFilePath + " - ", ex);
         mDb = null;
         return false;
      }

      try
      {
         mDb.execSQL(DB_CREATE_STEP1);
      } catch (SQLException ex)
      {
         VeldaLiaLog.e(LOGTAG, "SOSAlertDBAdapter.createNew - Error : Unable to create the schema for database " + mDbFilePath + " - ", ex);
         mDb.close();
         mDb   = null;
         return false;
      }

      VeldaLiaLog.i(LOGTAG, "SOSAlertDBAdapter.createNew - Info : database " + mDbFilePath + " successfully created");

      return true;
   }

   /**
    * Resets the iteration, so the lookup returns the row with the smallest positive _id.
    */
   public AttrSOSFrame getFirstSOSFrame()
   {
      mPreviousFrameId     = 0;

      return getNextSOSFrame();
   }

   /**
    * Returns the largest _id, or 0 when no database is open.
    */
   public int getLatestSOSFrameId()
   {
      int      latestFrameId  = 0;
      Cursor   lCursorObj;

      if (mDb == null)
      {
         VeldaLiaLog.e(LOGTAG, "SOSAlertDBAdapter.getLatestSOSFrame - Error : The database instance is null");

         return 0;
      }

      lCursorObj  = mDb.query( TABLE_SOSFRAME_NAME,
                               new String[] { "MAX("+TABLE_SOSFRAME_COL_ID+")" },
                               null,
                               null,
                               null,
                               null,
                               null );

      if (lCursorObj.moveToFirst())
      {
         latestFrameId  = lCursorObj.getInt(0);
      }

      lCursorObj.close();

      return latestFrameId;
   }
    
   public AttrSOSFrame getNextSOSFrame()
   {
      AttrSOSFrame      lSOSFrame;
      Cursor         lCursorObj;

      if(mDb == null)
      {
         VeldaLiaLog.e(LOGTAG, "SOSAlertDBAdapter.getNextSOSFrame - Error : The database instance is null");

         return null;
      }

      // Selects at most one row whose _id is above the last returned one, ordered by _id. With
      // rows 3 and 5, successive calls return frame 3, then 5, then null.
      lCursorObj  = mDb.query( TABLE_SOSFRAME_NAME,
                               TABLE_SOSFRAME_ALL_COL,
                               TABLE_SOSFRAME_COL_ID + ">" + mPreviousFrameId,
                               null,
                               null,
                               null,
                               TABLE_SOSFRAME_COL_ID,
                               "1" );

      lSOSFrame   = null;
      if( lCursorObj.moveToFirst() )
      {
         lSOSFrame   = loadFrame(lCursorObj);
      }

      lCursorObj.close();


      // The position advances only on success. A row that fails to load is queried again on the
      // next call.
      if (lSOSFrame != null)
      {
         mPreviousFrameId     = lSOSFrame.sosFrameGlobalId();
      }
      return lSOSFrame;
   }

   /**
    * Looks up one row by _id without touching the iteration position. Returns null when the row is
    * missing or cannot be loaded.
    */
   public AttrSOSFrame getSOSFrame(long pSOSFrameId)
   {
      AttrSOSFrame      lSOSFrame;
      Cursor         lCursorObj;

      if (mDb == null)
      {
         VeldaLiaLog.e(LOGTAG, "SOSAlertDBAdapter.getSOSFrame - Error : The database instance is null");

         return null;
      }

      lCursorObj  = mDb.query( TABLE_SOSFRAME_NAME,
                               TABLE_SOSFRAME_ALL_COL,
                               TABLE_SOSFRAME_COL_ID + "=" + pSOSFrameId,
                               null,
                               null,
                               null,
                               null,
                               null );

      lSOSFrame   = null;
      if (lCursorObj.moveToFirst())
      {
         lSOSFrame   = loadFrame(lCursorObj);
      }

      lCursorObj.close();

      return lSOSFrame;
   }

   public long insertSOSFrame(AttrSOSFrame pFrame)
   {
      long     lRowId;
      long     lTimeWin;

      if (mDb == null)
      {
         VeldaLiaLog.e(LOGTAG, "LocalEventDBAdapter.insertEvent - Error : The database instance is null");

         return 0;
      }

      if (mSqlStmtInsertFrame == null)
      {
         mSqlStmtInsertFrame  = mDb.compileStatement(DB_INSERT_FRAME);
      }

      mSqlStmtInsertFrame.clearBindings();

      lTimeWin    = VeldaLiaAppContext.convertTimeFromLinuxToWindows(pFrame.sosFrameDateTime());
        
      // The frame's global id is bound as the _id primary key, so inserting a global id already
      // present fails and 0 is returned.
      mSqlStmtInsertFrame.bindLong(1, pFrame.sosFrameGlobalId());
      mSqlStmtInsertFrame.bindLong(2, pFrame.sosFrameTypeId());
      mSqlStmtInsertFrame.bindLong(3, lTimeWin);
      mSqlStmtInsertFrame.bindLong(4,pFrame.sosFrameType());
      mSqlStmtInsertFrame.bindNull(5);


      // Starts a transaction only when none is open, so consecutive inserts accumulate in one.
      if(!mDb.inTransaction())
      {
        mDb.beginTransaction();
      }
      

      try
      {
         // After 13 inserts, for example, rows 1 to 10 were committed by the tenth call. Rows 11
         // to 13 stay pending until the twentieth call or close.
         mTESTTransacNumber++;

         lRowId      = mSqlStmtInsertFrame.executeInsert();

         // The transaction is only committed every 10 inserts
         if ((mTESTTransacNumber % 10) == 0)
         {
             mDb.setTransactionSuccessful();
         }
      }
      catch(SQLException ex)
      {
         VeldaLiaLog.e(LOGTAG, "LocalEventDBAdapter.insertEvent - Error : unable to execute the INSERT query");

         // A failure on a tenth attempt still marks the batch successful, so the other rows of
         // that batch are committed.
         if ((mTESTTransacNumber % 10) == 0)
         {
             mDb.setTransactionSuccessful();
         }

         return 0;
      }
      finally
      {
         // endTransaction runs only on every tenth attempt, pairing with the successful mark set
         // in the try or catch above.
         if ((mTESTTransacNumber % 10) == 0)
         {
            mDb.endTransaction();
         }
      }
      
      return lRowId;
   }

   /**
    * Closes any previous database and resets the iteration, then opens the file read-only. On
    * failure mDb is null and false is returned.
    */
   public boolean open(String pDbFilePath)
   {
      if (mDb != null)
      {
         close();
      }

      mDbFilePath    = pDbFilePath;

      mPreviousFrameId  = 0;

      try 
      {
         mDb   = SQLiteDatabase.openDatabase(mDbFilePath, null, SQLiteDatabase.OPEN_READONLY);
      } 
      catch (SQLiteException ex)
      {
         VeldaLiaLog.e(LOGTAG, "SOSAlertDBAdapter.open - Error : Unable to open the database " + mDbFilePath + " - ", ex);
         mDb   = null;
         return false;
      }

      VeldaLiaLog.i(LOGTAG, "SOSAlertDBAdapter.open - Info : database " + mDbFilePath + " successfully open");

      return true;
   }
}
