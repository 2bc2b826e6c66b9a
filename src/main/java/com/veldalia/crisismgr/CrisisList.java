/*
 * Keeps every known crisis keyed by crisis id, plus a second map of crises not yet terminated.
 * addOrUpdateCrisisEvent creates or refreshes a crisis from a crisis event and keeps both maps
 * consistent; the other methods read or clear them.
 */
package com.veldalia.crisismgr;

import com.veldalia.localeventmgr.events.Event;
import com.veldalia.localeventmgr.events.Event.EventType;
import com.veldalia.utils.VeldaLiaLog;

import androidx.collection.LongSparseArray;

public class CrisisList
{

    private LongSparseArray<Crisis>    mCrisisMap = new LongSparseArray<Crisis>();
    private LongSparseArray<Crisis>    liveCrisisMap = new LongSparseArray<Crisis>();


    /**
     * Accepts only ongoing, invite and terminated events and returns null for others. A terminated
     * event removes the crisis from the live map, any other accepted event puts it there, and the
     * full map keeps it in every case. Lookup uses the event's relative id, which updateFromEvent
     * copies into the crisis id, so lookup and storage share a key.
     */
    public Crisis addOrUpdateCrisisEvent(Event pEvent)
    {

        VeldaLiaLog.d("Add or Update crisis event "+ pEvent.getEventId());
        if (( pEvent.getType() != EventType.CRISIS_ONGOING ) &&
               ( pEvent.getType() != EventType.CRISIS_INVITE ) &&
               ( pEvent.getType() != EventType.CRISIS_TERMINATED ))
        {
            VeldaLiaLog.e("addCrisisEvent - Error: cannot create crisis from event other than EVENT_TYPE_CRISIS_ONGOING or EVENT_TYPE_CRISIS_INVITE");
            return null;
        }

        long lCrisisId = pEvent.getRelativeEventId();
        Crisis lCrisis = mCrisisMap.get(lCrisisId);

        if( lCrisis == null )
        {
            lCrisis = new Crisis(pEvent);
        }
        else
        {
            lCrisis.updateFromEvent(pEvent);
        }

        if( pEvent.getType()== EventType.CRISIS_TERMINATED )
        {
            lCrisis.terminate(pEvent);
            liveCrisisMap.remove(lCrisisId);
        }
        else
        {
            liveCrisisMap.put(lCrisis.id(), lCrisis);
        }
        mCrisisMap.put(lCrisis.id(), lCrisis);
        return lCrisis;
    }

    public void clear()
    {
        mCrisisMap.clear();
        liveCrisisMap.clear();

    }

    public LongSparseArray<Crisis> crisisMap()
    {
        return mCrisisMap;
    }

    public Crisis getCrisisFromId(long pCrisisId)
    {
        return mCrisisMap.get(pCrisisId);
    }

    /**
     * Builds a new map keyed by start time, and because LongSparseArray keeps keys sorted
     * ascending, iteration runs oldest first. Crises sharing a start time collapse to the one
     * later in mCrisisMap's order.
     */
    public LongSparseArray<Crisis> getTimeOrderedCrisisMap() {

        LongSparseArray<Crisis> lTimeOrderedCrisis = new LongSparseArray<Crisis>();
        int lCrisisMapSize = mCrisisMap.size();
        for (int i = 0; i < lCrisisMapSize; i++) {
            Crisis lCrisis = mCrisisMap.valueAt(i);

            lTimeOrderedCrisis.put(lCrisis.startDateTime(), lCrisis);
        }
        return lTimeOrderedCrisis;
    }

    public boolean isEmpty()
    {
        return ( mCrisisMap.size() < 1 );
    }

    public LongSparseArray<Crisis> liveCrisisMap()
    {
        return liveCrisisMap;
    }

    public int liveCrisisNumber()
    {
        return liveCrisisMap.size();
    }

    public int size()
    {
        return mCrisisMap.size();
    }

}
