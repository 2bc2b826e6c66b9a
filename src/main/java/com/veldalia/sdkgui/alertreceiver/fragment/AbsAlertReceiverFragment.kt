/*
 * Base fragment for alert-receiver screens: it inflates the given layout, maps three handlers to
 * itself as listener, and forwards SOS and SDS callbacks to overridable hooks. A callback is
 * forwarded only when it concerns the alert id held by the parent AlertReceiverFragment.
 * Subclasses supply setupUI and override just the hooks they need. The alert id, context and
 * descriptor are read live from the parent each time, never stored here. When the view is
 * destroyed, the handlers are deregistered and playback for the alert is stopped.
 */
package com.veldalia.sdkgui.alertreceiver.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.veldalia.localdbmgr.ILocalDBListener
import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.localdbmgr.dbObjects.DBObjectType
import com.veldalia.localeventmgr.ILocalEventListener
import com.veldalia.localeventmgr.LocalEventHandler
import com.veldalia.localeventmgr.events.Event
import com.veldalia.localeventmgr.events.SDS
import com.veldalia.sosmgr.AlertStatus
import com.veldalia.sosmgr.ISOSListener
import com.veldalia.sosmgr.SOSHandler
import com.veldalia.utils.VeldaLiaLog

abstract class AbsAlertReceiverFragment(private val layoutId: Int): Fragment(),
    ILocalDBListener, ISOSListener, ILocalEventListener {

    var mLocalDBHandler = LocalDBHandler()
    var mLocalEventHandler = LocalEventHandler()
    var mSosHandler = SOSHandler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(layoutId, container, false)

    /**
     * Listeners are mapped and registered before setupUI runs, so subclass UI setup can rely on
     * the handlers already being wired to this fragment.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mLocalDBHandler.mapCallbackInterface(this)
        mLocalEventHandler.mapCallbackInterface(this)
        mLocalEventHandler.registerHandler()
        mSosHandler.mapCallbackInterface(this)
        mSosHandler.registerHandler()
        setupUI()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mLocalDBHandler.deregisterHandler()
        mLocalEventHandler.deregisterHandler()
        mSosHandler.deregisterHandler()
        // Playback is stopped only when the parent still yields an alert id; with no id, nothing
        // is stopped.
        mAlertId?.let {
            mSosHandler.stopPlaying(it)
        }
    }

    abstract fun setupUI()

    /**
     * Every SOS callback applies the same filter. For example, with mAlertId 7, an event for
     * context 9 is dropped and one for 7 goes to the single-argument hook. A null mAlertId drops
     * everything.
     */
    override fun onAlertActionEvent(sosCtxId: Long, event: Event) {
        mAlertId?.let {
            if (sosCtxId == it) {
                onAlertActionEvent(event)
            }
        }
    }
    override fun onAlertCtxProgressEvent(sosCtxId: Long, status: AlertStatus) {
        mAlertId?.let {
            if (sosCtxId == it) {
                onAlertCtxProgressEvent(status)
            }
        }
    }
    override fun onAlertCtxStatusChangedEvent(sosCtxId: Long, status: AlertStatus) {
        mAlertId?.let {
            if (sosCtxId == it) {
                onAlertCtxStatusChangedEvent(status)
            }
        }
    }
    override fun onAlertEvent(sosCtxId: Long, event: Event?) {
        mAlertId?.let {
            if (sosCtxId == it) {
                onAlertEvent(event)
            }
        }
    }
    override fun onObjectError(objectType: DBObjectType, objectId: Int) {
        VeldaLiaLog.d("onObjectError")
    }
    override fun onObjectLoaded(objectType: DBObjectType, objectId: Int) {
        VeldaLiaLog.d("onObjectInfoLoaded")
    }

    override fun onSDSNotification(sds: SDS) {
        // Only SDS messages tied to an alert are considered, and only those whose relativeEventId
        // equals the current alert id.
        if (sds.relativeEventType == Event.RelativeEventType.ALERT_RELATIVE_EVENT) {
            val relativeEventId = sds.relativeEventId
            mAlertId?.let {
                if(relativeEventId == it) {
                    onSdsNotification(sds)
                }
            }
        }
    }

    /**
     * The default hooks do nothing, so subclasses override only the events they react to.
     */
    open fun onAlertActionEvent(@Suppress("UNUSED_PARAMETER") event: Event) = Unit
    open fun onAlertCtxProgressEvent(@Suppress("UNUSED_PARAMETER") status: AlertStatus) = Unit
    open fun onAlertCtxStatusChangedEvent(@Suppress("UNUSED_PARAMETER") status: AlertStatus) = Unit

    open fun onAlertEvent(@Suppress("UNUSED_PARAMETER") event: Event?)  = Unit
    open fun onSdsNotification(@Suppress("UNUSED_PARAMETER") sds: SDS) = Unit

    /**
     * The as? cast yields null when there is no parent or the parent is another type. That makes
     * each property below null, or false for mIsActiveAlert.
     */
    val mParentAlertFragment
        get() = parentFragment as? AlertReceiverFragment
    val mAlertContext
        get() = mParentAlertFragment?.mAlertContext
    /**
     * Comparing with true turns a null from the parent into false.
     */
    val mIsActiveAlert
        get() = mParentAlertFragment?.mIsActiveAlert == true
    val mAlertId
        get() = mParentAlertFragment?.mAlertId
    val mAlertDescriptor
        get() = mParentAlertFragment?.mAlertDescriptor
}
