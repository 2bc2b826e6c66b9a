/*
 * Android Handler that fronts the VerticalityLossManager singleton. Its getters and its activate
 * and deactivate calls delegate to VerticalityLossManager.get(), which creates the manager if none
 * exists. The manager calls FireEventVerticalityStateChanged on every registered handler. That
 * posts an EVT_VERTICALITY_STATE_CHANGED message, which handleMessage later delivers to the
 * listener set by mapCallbackInterface.
 */
package com.veldalia.sostriggermgr.verticalityLoss;

import android.os.Handler;
import android.os.Message;

import com.veldalia.sostriggermgr.verticalityLoss.states.VerticalityLossBaseState;
import com.veldalia.utils.VeldaLiaLog;

public class VerticalityLossHandler extends Handler {

    private static final String LOGTAG = "VerticalityLossHandler";

    /**
     * Returns without posting when no listener is mapped, so a state change that happens before
     * mapCallbackInterface is dropped rather than queued.
     */
    void FireEventVerticalityStateChanged()
    {
        if (mCbkInterface == null)
            return ;

        Message msg = obtainMessage();
        msg.what = VerticalityLossHandler.EVT_VERTICALITY_STATE_CHANGED;

        sendMessage(msg);
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's looper, so messages are
     * handled on the thread that built this object.
     */
    public VerticalityLossHandler()  {
        super();
    }

    public void activateVerticalityLossDetector() {
        VerticalityLossManager.get().activateVerticalityLossDetector();
    }

    // GETTERS/SETTERS
    public int getStatus() {
        return VerticalityLossManager.get().getStatus();
    }

    public VerticalityLossBaseState getState() {
        return VerticalityLossManager.get().getState();
    }

    public int getSecondsBeforeNextState() {
        return VerticalityLossManager.get().getSecondsBeforeNextState();
    }

    public double getPhoneAngle() {
        return VerticalityLossManager.get().getPhoneAngle();
    }

    public boolean registerHandler() {
        return VerticalityLossManager.get().registerHandler(this);
    }

    /**
     * Returns early when no manager exists, so deregistering never creates one through get().
     * Clearing the listener also makes messages that are already queued be dropped in
     * handleMessage.
     */
    public void deregisterHandler() {
        if (!VerticalityLossManager.isInstantiated())
            return ;

        VerticalityLossManager.get().deregisterHandler(this);
        mCbkInterface = null;
    }

    public void mapCallbackInterface(IVerticalityListener cbkInterface) {
        mCbkInterface = cbkInterface;
    }

    public void desactivateVerticalityLossDetector() {
        VerticalityLossManager.get().desactivateVerticalityLossDetector();
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (mCbkInterface == null)
        {
            VeldaLiaLog.w(LOGTAG, "The callback interface has not been defined");
            return;
        }

        switch(msg.what)
        {
            case VerticalityLossHandler.EVT_VERTICALITY_STATE_CHANGED:
                mCbkInterface.onVerticalityStateChanged();
                break;
            default:
                VeldaLiaLog.e(LOGTAG, "handleMessage - The event type is unknown (value : " + msg.what + ")");
                break;
        }
    }

    private static final int EVT_VERTICALITY_STATE_CHANGED = 1;

    private IVerticalityListener mCbkInterface = null;
}
