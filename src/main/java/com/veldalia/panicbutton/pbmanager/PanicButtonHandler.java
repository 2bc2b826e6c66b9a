/*
 * Bridges the panic button manager singleton to UI listeners through Android's Handler messaging.
 * Incoming events reach fireEvent, which queues a Message only when a listener for that event type
 * is currently set, and handleMessage later hands it to the matching listener on the handler's
 * thread. Three optional listeners share the handler: a status listener set by
 * mapCallbackInterface, an immobility listener set by activateMovementDetection, and a Bluetooth
 * device-list listener. Registration with the manager goes through registerHandler or
 * registerVeldaLiaBluetoothDeviceListener, and the remaining methods forward queries and commands
 * straight to the manager.
 */
package com.veldalia.panicbutton.pbmanager;

import kotlin.Pair;

import android.os.Message;

import com.veldalia.panicbutton.panicbuttonstate.PBState;
import com.veldalia.settings.VeldaLiaSettingsProxy;
import com.veldalia.utils.VeldaLiaLog;

import java.util.List;

public class PanicButtonHandler extends com.veldalia.base.HandlerBase {
    // Private data
    private IPBListener mCbkInterface = null;
    private IPBImmobilityListener mImmobilityListener = null;
    private IVeldaLiaBluetoothDeviceListener mVeldaLiaBluetoothDeviceListener = null;

    // Methods
    public enum PanicButtonEvent {
        STATUS_CHANGED(0),
        IMMOBILITY_DETECTED(1),
        MOVEMENT_DETECTED(2),
        BLUETOOTH_DEVICE_LIST_REFRESHED(3), // Warn that the list has been scanned for bluetooth devices
        UNKNOWN(99);

        private final int value;
        private PanicButtonEvent(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * Linear search over the constants; any unmatched int, for example 7, yields UNKNOWN
         * instead of throwing, so every switch in handleMessage falls to its default branch.
         */
        public static PanicButtonEvent fromValue (int value) {
            for (PanicButtonEvent type : PanicButtonEvent.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return PanicButtonEvent.UNKNOWN;
        }
        public static int intValue(PanicButtonEvent event) {
            return event.getValue();
        }
    }

    /**
     * The listener is stored before detection starts, because fireEvent drops IMMOBILITY_DETECTED
     * and MOVEMENT_DETECTED while this field is null.
     */
    public void activateMovementDetection(IPBImmobilityListener objectListener)
    {
        mImmobilityListener = objectListener;
        PanicButtonManager.get().activateMovementDetection();
    }

    public boolean anotherPanicButtonFound() {
        return PanicButtonManager.get().getAnotherPanicButtonFound();
    }

    /**
     * Clearing the listener first makes fireEvent drop further movement events, and messages
     * already queued reach no listener because handleMessage checks the field again.
     */
    public void deactivateMovementDetection()
    {
        mImmobilityListener = null;
        PanicButtonManager.get().deactivateMovementDetection();
    }

    @Override
    public void deregisterHandler() {
        mCbkInterface = null;
        PanicButtonManager.get().unregisterHandler(this);
    }

    /**
     * Clears only the device-list listener, but it makes the same unregisterHandler call on the
     * manager that deregisterHandler makes, for this whole handler.
     */
    public void deregisterVeldaLiaBluetoothDeviceListener() {
        mVeldaLiaBluetoothDeviceListener = null;
        PanicButtonManager.get().unregisterHandler(this);
    }

    public void enableOrDisableMode()
    {
        PanicButtonManager.get().enableOrDisableMode();
    }

    /**
     * Since && binds tighter than ||, each clause pairs an event type with its own listener check;
     * any event with no matching listener set, UNKNOWN included, is not queued.
     */
    @Override
    public void fireEvent(int eventType, Object obj, int arg1, int arg2)
    {
        // Filter the notifications the Handler has subscribed to
        if ((eventType == PanicButtonEvent.intValue(PanicButtonEvent.STATUS_CHANGED) && mCbkInterface != null) ||
                ((eventType == PanicButtonEvent.intValue(PanicButtonEvent.IMMOBILITY_DETECTED) || eventType == PanicButtonEvent.intValue(PanicButtonEvent.MOVEMENT_DETECTED)) && mImmobilityListener != null) ||
                eventType == PanicButtonEvent.intValue(PanicButtonEvent.BLUETOOTH_DEVICE_LIST_REFRESHED) && mVeldaLiaBluetoothDeviceListener != null)
        {
            // Interest in the notification => send it to the Handler
            Message msg = obtainMessage();
            // Every field is copied so handleMessage can rebuild the event after it leaves the
            // queue, by which time a listener may have been cleared.
            msg.what = eventType;
            msg.obj = obj;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            sendMessage(msg);
        }
    }


    public int getBattery()
    {
        return PanicButtonManager.get().getBattery("");
    }

    public com.veldalia.panicbutton.panicbuttonstate.PBBatteryLevelCategory getBatteryLevelCategory()
    {
        return PanicButtonManager.get().getBatteryLevelCategory("");
    }

    public com.veldalia.panicbutton.panicbuttonstate.PBState getPBStatus() { return PanicButtonManager.get().getPBStatus(); }

    public List<VeldaLiaBluetoothDevice> getVeldaLiaBluetoothDeviceList() {
        return PanicButtonManager.get().getVeldaLiaBluetoothDeviceList();
    }

    /**
     * The three blocks each check their own listener, so a message reaches at most one listener,
     * because the event values are distinct.
     */
    @Override
     public void handleMessage(Message message)
    {
        VeldaLiaLog.v("PanicButtonHandler.handleMessage - message to handle (value : " + message.what + ")");

        if (mCbkInterface != null)
        {
            switch (PanicButtonEvent.fromValue(message.what))
            {
                case STATUS_CHANGED: {
                    // For STATUS_CHANGED, obj must be a Pair holding a String first and a
                    // PBState second; any other shape throws ClassCastException here.
                    Pair data = (Pair) message.obj;
                    mCbkInterface.onPBStatusChanged((String) data.getFirst(), (PBState) data.getSecond());
                } break;
                default:
                    break;
            }
        }

        if (mImmobilityListener != null)
        {
            switch (PanicButtonEvent.fromValue(message.what))
            {
                case IMMOBILITY_DETECTED:
                    mImmobilityListener.onPBImmobilityDetected();
                    break;

                case MOVEMENT_DETECTED:
                    mImmobilityListener.onPBMovementDetected();
                    break;

                default:
                    break;
            }
        }

        if (mVeldaLiaBluetoothDeviceListener != null) {
            switch (PanicButtonEvent.fromValue(message.what)) {
                case BLUETOOTH_DEVICE_LIST_REFRESHED:
                    // Generic casts are unchecked at runtime, so obj must really hold
                    // VeldaLiaBluetoothDevice elements or the failure shows up later inside the
                    // listener.
                    mVeldaLiaBluetoothDeviceListener.onVeldaLiaBluetoothDeviceListRefreshed((List<VeldaLiaBluetoothDevice>) message.obj);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Checks the address stored in settings, not any device found during a scan.
     */
    public boolean isPanicButtonConnected() {
        return PanicButtonManager.get().checkConnectionState(VeldaLiaSettingsProxy.panicButtonAddress());
    }



    /**
     * Only stores the listener; unlike registerVeldaLiaBluetoothDeviceListener, it does not call
     * registerHandler on the manager.
     */
    public void mapCallbackInterface(IPBListener objectListener)
    {
        this.mCbkInterface = objectListener;
    }

    public void newDeviceAccepted()
    {
        PanicButtonManager.get().newDeviceAccepted();
    }

    @Override
    public void registerHandler() {
        PanicButtonManager.get().registerHandler(this);
    }
    /**
     * The listener is set before registering, so events fired right after registration pass the
     * filter in fireEvent.
     */
    public void registerVeldaLiaBluetoothDeviceListener(IVeldaLiaBluetoothDeviceListener listener) {
        mVeldaLiaBluetoothDeviceListener = listener;
        PanicButtonManager.get().registerHandler(this);
    }

    public void requestBatteryLevel()
    {
        PanicButtonManager.get().requestBatteryLevel("");
    }

    public void usePanicButtonMotion(boolean flag)
    {
        PanicButtonManager.get().setUsePanicButtonMotion(flag);
    }
}
