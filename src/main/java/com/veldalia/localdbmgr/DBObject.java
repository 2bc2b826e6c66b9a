/*
 * Holds one locally cached database record: a key, the raw AttrDB payload, a list of name/value
 * metadata and the time of the last server request. Setting the payload through data(AttrDB) also
 * stores it in the one typed field that matches its runtime class. The objectData* getters read
 * only those typed fields, so each returns null unless data() was called with that type. Metadata
 * lookups scan the list by name, and affect() makes this object share another object's key,
 * payload, typed fields and metadata list.
 */
package com.veldalia.localdbmgr;

import com.veldalia.gtwinterface.attrs.AttrDB;
import com.veldalia.gtwinterface.attrs.AttrDBAlertQualification;
import com.veldalia.gtwinterface.attrs.AttrDBAlertRuleV4;
import com.veldalia.gtwinterface.attrs.AttrDBChannelRule;
import com.veldalia.gtwinterface.attrs.AttrDBCommunity;
import com.veldalia.gtwinterface.attrs.AttrDBCrisisRuleV3;
import com.veldalia.gtwinterface.attrs.AttrDBGeographicArea;
import com.veldalia.gtwinterface.attrs.AttrDBGroup;
import com.veldalia.gtwinterface.attrs.AttrDBIncidentRuleV2;
import com.veldalia.gtwinterface.attrs.AttrDBRight;
import com.veldalia.gtwinterface.attrs.AttrDBRole;
import com.veldalia.gtwinterface.attrs.AttrDBUser;
import com.veldalia.gtwinterface.attrs.AttrMetaData;
import com.veldalia.utils.VeldaLiaLog;

import java.util.ArrayList;
import java.util.List;

public class DBObject {
    private static final String LOGTAG = "DBObject";
    // --------------- //
    // Data structures //
    // --------------- //
    public static final byte OBJSTATUS_UNDEFINED = 0;
    /**
     * Status codes 0 to 4 are turned into text only by objStatusToString; any other byte maps to
     * an empty string there.
     */
    public static final byte OBJSTATUS_OK = 1;
    public static final byte OBJSTATUS_ERROR = 2;
    public static final byte OBJSTATUS_CNXERROR = 3;
    public static final byte OBJSTATUS_LOADING = 4;

    // Key to identify the object (used for local db management)
    private DBObjectKey mKey = null;
    /**
     * Stays 0 until requestTimestamp(long) is called, and affect() does not copy it, so it
     * survives both affect() and empty().
     */
    private long mRequestTimestamp = 0; // The timestamp by which the last request was done to the server

    // ATTENTION : Extracted data : they are the only data to use the get method on. The object types must match the object type in the key
    // Contained object
    private AttrDB mData = null;
    // Extracted data
    private AttrDBCommunity mCommunity = null;
    /**
     * data() never clears these fields. After calls with two different types, both fields stay set
     * while mData holds only the last payload.
     */
    private AttrDBGroup mGroup = null;
    private AttrDBRight mRight = null;
    private AttrDBRole mRole = null;
    private AttrDBUser mUser = null;
    private AttrDBGeographicArea mGeographicArea = null;
    private AttrDBAlertRuleV4 mAlertRule = null;
    private AttrDBCrisisRuleV3 mCrisisRule = null;
    private AttrDBIncidentRuleV2 mIncidentRule = null;
    private AttrDBChannelRule mChannelRule = null;
    private AttrDBAlertQualification mAlertQualification = null;

    // Metadata associated with this object
    private List<AttrMetaData> mMetaDataList = new ArrayList<AttrMetaData>();

    // --------- //
    // Accessors //
    // --------- //
    public void affect(DBObject dbo)
    {
        // Only references are copied, so both objects point at the same payload and typed
        // instances afterwards.
        mKey = dbo.mKey;
        mData = dbo.mData;

        mCommunity = dbo.mCommunity;
        mGroup = dbo.mGroup;
        mRight = dbo.mRight;
        mRole = dbo.mRole;
        mUser = dbo.mUser;
        mGeographicArea = dbo.mGeographicArea;
        mAlertRule = dbo.mAlertRule;
        mCrisisRule = dbo.mCrisisRule;
        mIncidentRule = dbo.mIncidentRule;
        mChannelRule = dbo.mChannelRule;
        mAlertQualification = dbo.mAlertQualification;

        // The list itself is shared, not duplicated, so adding metadata through either object is
        // seen by the other.
        mMetaDataList = dbo.mMetaDataList;
    }

    /**
     * Returns the untyped payload; callers outside the package go through the typed objectData*
     * getters instead.
     */
    protected AttrDB data()
    {
        return mData;
    }

    public void dump()
    {
        VeldaLiaLog.v(LOGTAG, "    - DBObject  : ");
        // A null key or payload is logged as an error rather than skipped, so dump() never throws
        // on an unfilled object.
        if (mKey == null)
            VeldaLiaLog.v(LOGTAG, "      - DB Object key : null - Error");
        else
            mKey.dump();

        if (mData == null)
            VeldaLiaLog.v(LOGTAG, "      - DB Object data : null - Error");
        else
            mData.msgDump();

        // A null list and an empty list produce the same log line.
        if (mMetaDataList == null)
            VeldaLiaLog.v(LOGTAG, "      - MetaData       : no Meta Data");
        else
            if (mMetaDataList.isEmpty())
                VeldaLiaLog.v(LOGTAG, "      - MetaData       : no Meta Data");
            else
            {
                VeldaLiaLog.v(LOGTAG, "      - Number of metadata : " + mMetaDataList.size());
                for(AttrMetaData m : mMetaDataList)
                    m.msgDump();
            }
    }

    public String dumpLine()
    {
        // Gives "<dbId>(<type>)" for a keyed object and the literal "null" otherwise.
        if (mKey != null)
            return mKey.objectId().objectDbId() + "(" + mKey.objectType() + ")";
        else
            return "null";
    }

    /**
     * Copying from a fresh instance nulls the key, payload and typed fields and installs a new
     * empty metadata list, while mRequestTimestamp keeps its value.
     */
    public void empty() { affect(new DBObject()); }
    public String getUserLabel()
    {
        // Returns null when no user payload was set, and "-" when a user exists but has no
        // preferred label, so a null result always means there is no user object.
        if (mUser == null)
            return null;

        String userLabel = objectDataUser().preferredUserLabel();
        if (userLabel != null)
            return userLabel;
        else
            return "-";
    }
    public boolean hasMetaData(String metaName)
    {
        // Linear scan with case-sensitive equals; with duplicate names only the first entry
        // counts, and a null metaName never matches.
        for(AttrMetaData metaData : mMetaDataList)
        {
            if (metaData.dataName().string().equals(metaName))
                return true;
        }

        return false;
    }
    /**
     * Returns the integer value of the first entry with that name, or null when none matches, so
     * callers must check for null before unboxing.
     */
    public Long intMetaData(String metaName)
    {
        for(AttrMetaData metaData : mMetaDataList)
        {
            if (metaData.dataName().string().equals(metaName))
                return metaData.dataValueInt();
        }

        return null;
    }
    public DBObjectKey key()
    {
        return mKey;
    }
    /**
     * Same first-match rule as hasMetaData, returning the string value.
     */
    public String metaData(String metaName)
    {
        for(AttrMetaData metaData : mMetaDataList)
        {
            if (metaData.dataName().string().equals(metaName))
                return metaData.dataValueStr().string();
        }

        return null;
    }
    public void metaDataList(List<AttrMetaData> metaList)
    {
        // Stores the caller's list itself, so later changes the caller makes to it show up in
        // lookups here.
        mMetaDataList = metaList;
    }
    public AttrDBAlertQualification objectDataAlertQualification()
    {
        return mAlertQualification;
    }
    public AttrDBAlertRuleV4 objectDataAlertRule()
    {
        return mAlertRule;
    }
    public AttrDBChannelRule objectDataChannelRule() { return mChannelRule; }
    public AttrDBCommunity objectDataCommunity()
    {
        return mCommunity;
    }
    public AttrDBCrisisRuleV3 objectDataCrisisRule()
    {
        return mCrisisRule;
    }
    public AttrDBGeographicArea objectDataGeographicArea()
    {
        return mGeographicArea;
    }
    public AttrDBGroup objectDataGroup()
    {
        return mGroup;
    }
    public AttrDBIncidentRuleV2 objectDataIncidentRule()
    {
        return mIncidentRule;
    }
    public AttrDBRight objectDataRight()
    {
        return mRight;
    }
    public AttrDBRole objectDataRole()
    {
        return mRole;
    }
    public AttrDBUser objectDataUser()
    {
        return mUser;
    }

    public long requestTimestamp()
    {
        return mRequestTimestamp;
    }
    public void data(AttrDB data)
    {
        // mData is always replaced, even for a payload type that matches none of the typed fields
        // below.
        mData = data;

        // The first matching instanceof wins, so exactly one typed field is assigned per call at
        // most. A null payload matches nothing and only clears mData.
        if (data instanceof AttrDBCommunity)
            mCommunity = (AttrDBCommunity)data;
        else
            if (data instanceof AttrDBGroup)
                mGroup = (AttrDBGroup)data;
            else
                if (data instanceof AttrDBRight)
                    mRight = (AttrDBRight)data;
                else
                    if (data instanceof AttrDBRole)
                        mRole = (AttrDBRole)data;
                    else
                        if (data instanceof AttrDBUser)
                            mUser = (AttrDBUser)data;
                        else
                            if (data instanceof AttrDBGeographicArea)
                                mGeographicArea = (AttrDBGeographicArea)data;
                            else
                                if (data instanceof AttrDBAlertRuleV4)
                                    mAlertRule = (AttrDBAlertRuleV4)data;
                                else
                                    if (data instanceof AttrDBCrisisRuleV3)
                                        mCrisisRule = (AttrDBCrisisRuleV3)data;
                                    else
                                        if (data instanceof AttrDBIncidentRuleV2)
                                            mIncidentRule = (AttrDBIncidentRuleV2)data;
                                        else
                                            if (data instanceof AttrDBChannelRule)
                                                mChannelRule = (AttrDBChannelRule)data;
                                            else
                                                if (data instanceof AttrDBAlertQualification)
                                                    mAlertQualification = (AttrDBAlertQualification)data;

    }
    public void key(DBObjectKey key)
    {
        mKey = key;
    }
    public List<AttrMetaData> metaDataList()
    {
        return mMetaDataList;
    }
    public void requestTimestamp(long requestTimestamp)
    {
        mRequestTimestamp = requestTimestamp;
    }
    // ------------ //
    // Construction //
    // ------------ //
    public DBObject() {}
    public DBObject(DBObjectKey key) { key(key); }
    /**
     * The payload goes through data() so the matching typed field is filled. A null metaDataList
     * replaces the default empty list.
     */
    public DBObject(DBObjectKey key, AttrDB data, List<AttrMetaData> metaDataList)
    {
        key(key);
        data(data);
        metaDataList(metaDataList);
    }

    /**
     * Maps the OBJSTATUS_* bytes to short names for logging, for example 3 gives "CNXERROR" and 7
     * gives "".
     */
    public static String objStatusToString(byte status)
    {
        switch(status)
        {
            case OBJSTATUS_CNXERROR :
                return "CNXERROR";
            case OBJSTATUS_ERROR :
                return "ERROR";
            case OBJSTATUS_LOADING :
                return "LOADING";
            case OBJSTATUS_OK :
                return "OK";
            case OBJSTATUS_UNDEFINED :
                return "UNDEFINED";
            default :
                return "";
        }
    }
}
