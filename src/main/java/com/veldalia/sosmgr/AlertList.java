/*
 * Collects alert descriptors in a d_2, keyed by SOS context id. addAlertEvent builds a descriptor
 * from the first event seen for an id and passes later events for that id to its Update.
 * updateAlertEventReport attaches a report to a descriptor that already exists. The query methods
 * walk the same d_2 by index. They treat a descriptor as live when its live alert event id is
 * non-zero and it has no stopped event.
 */
package com.veldalia.sosmgr;

import com.veldalia.gtwinterface.attrs.AttrEventV2;
import com.veldalia.gtwinterface.attrs.AttrSOSReport;
import com.veldalia.localeventmgr.events.ISosInstanceEvent;
import com.veldalia.localeventmgr.events.SosStoppedEvent;

import s.d_2;

public class AlertList {

    private static final String LOGTAG = "AlertList";

    private d_2<AlertDescriptor> mAlertMap;

    public AlertList()
    {
        mAlertMap = new d_2<AlertDescriptor>();
    }


    /**
     * Returns the SOS id the event was filed under. It returns 0, and stores nothing, when the
     * event is not an ISosInstanceEvent or carries id 0.
     */
    public long addAlertEvent(AttrEventV2 anEvent) {
        if(anEvent instanceof ISosInstanceEvent) {
            ISosInstanceEvent sosInstanceEvent = (ISosInstanceEvent) anEvent;
            long lSosCtxId = sosInstanceEvent.getSosId();

            if (lSosCtxId == 0) 
            {
                return lSosCtxId;
            }

            AlertDescriptor lAlertDesc = mAlertMap.i(lSosCtxId);
            
            // When a descriptor already exists, none of the fields set below are reset; only
            // Update sees the new event.
            if (lAlertDesc != null)
            {
                lAlertDesc.Update(anEvent);
            }
            else 
            {
                lAlertDesc = new AlertDescriptor(anEvent);

                lAlertDesc.sosCtxId(lSosCtxId);
                lAlertDesc.alertRuleId(sosInstanceEvent.getAlertRuleId());
                lAlertDesc.triggerModeUsed(sosInstanceEvent.getTriggerMode());
                lAlertDesc.launchType(sosInstanceEvent.getLaunchTypeEnum());
                lAlertDesc.location(sosInstanceEvent.getLocation());
                lAlertDesc.batteryLevel(sosInstanceEvent.getBatteryLevel());
                Byte locAvail = sosInstanceEvent.getLocationAvailability();
                Byte locPermGranted = sosInstanceEvent.getLocationPermissionGranted();

                // An explicit availability byte wins over the permission flag. For example, with
                // no availability byte, a permission flag of 0 gives PERMISSION_DENIED and any
                // other flag value gives AVAILABLE; with neither value the default is AVAILABLE.
                if(locAvail != null) {
                    lAlertDesc.locationAvailability(LocationAvailability.getFromValue(locAvail));
                } else if(locPermGranted != null) {
                    lAlertDesc.locationAvailability(locPermGranted == 0 ? LocationAvailability.PERMISSION_DENIED : LocationAvailability.AVAILABLE);
                } else {
                    lAlertDesc.locationAvailability(LocationAvailability.AVAILABLE);
                }
                lAlertDesc.recordAudioPermissionGranted(sosInstanceEvent.recordAudioPermissionGranted());

                // The stopping user is recorded here only when the first event seen for this id is
                // a stop event.
                if (anEvent instanceof SosStoppedEvent) {
                    SosStoppedEvent aSosStoppedEvent = (SosStoppedEvent) anEvent;
                    lAlertDesc.stopUserId(aSosStoppedEvent.getStoppedUserId());
                }

                mAlertMap.q(lSosCtxId, lAlertDesc);
            }
            
            return lSosCtxId;
        }

        return 0L;
    }

    /**
     * Returns the field itself, so callers share the stored entries and can change them.
     */
    public d_2<AlertDescriptor> alertMap()
    {
        return mAlertMap;
    }

    public void clear()
    {
        mAlertMap.e();
    }

    public AlertDescriptor getFirstLiveAlert()
    {
        AlertDescriptor lAlertDesc;
        
        for (int i = 0; i < mAlertMap.t(); i++) 
        {
            lAlertDesc = mAlertMap.u(i);
            // Same live test as in liveAlertNumber; change both together.
            if (lAlertDesc.liveAlertEvtId() != 0 && lAlertDesc.stoppedAlertEvent() == null) 
            {
                return lAlertDesc;
            }
        }
        return null;
    }
    
    public AlertDescriptor getSOSAlertFromId(long alertId){
        return mAlertMap.i(alertId);
    }

    /**
     * Builds a fresh d_2 keyed by each descriptor's eventDateTime instead of its SOS id; mAlertMap
     * is left unchanged.
     */
    public d_2<AlertDescriptor> getTimeOrderedAlertMap()
    {
        d_2<AlertDescriptor> lTimeOrderedAlertMap = new d_2<AlertDescriptor>();
        AlertDescriptor lAlertDesc;
        for (int i = 0; i < mAlertMap.t(); i++) {
            lAlertDesc = mAlertMap.u(i);
            lTimeOrderedAlertMap.q(lAlertDesc.eventDateTime(), lAlertDesc);
        }

        return lTimeOrderedAlertMap;
    }

    public boolean isEmpty()
    {
        return mAlertMap.o();
    }
    
    public int liveAlertNumber()
    {
        int lStartedAlertNb = 0;
        AlertDescriptor lAlertDesc;
        
        for (int i = 0; i < mAlertMap.t(); i++) 
        {
            lAlertDesc = mAlertMap.u(i);
            if (lAlertDesc.liveAlertEvtId() != 0 && lAlertDesc.stoppedAlertEvent() == null) 
            {
                ++lStartedAlertNb;
            }
        }
        return lStartedAlertNb;
    }

    public int size()
    {
        return mAlertMap.t();
    }

    public void updateAlertEventReport(long pSOSUID, AttrSOSReport pAlertReport)
    {
        // An unknown id is ignored without logging.
        AlertDescriptor alert = mAlertMap.i(pSOSUID);

        if(alert != null)
        {
            alert.updateReport(pAlertReport);
        }
    }

}
