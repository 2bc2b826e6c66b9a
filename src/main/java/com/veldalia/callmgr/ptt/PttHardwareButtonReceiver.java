/*
 * Turns push-to-talk button broadcasts into calls on the PttHandler that this receiver owns. The
 * constructor registers the instance through ReceiverHelper on the application context for six
 * actions, a down and an up from each of three action families. If that context is null, it
 * registers nothing. onReceive sorts each action into the down set or the up set and ignores
 * anything else, and unregister removes the registration in one call.
 */
package com.veldalia.callmgr.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.veldalia.utils.ReceiverHelper;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

/**
 * Receive the Ptt hardware button broadcasts.
 */
public class PttHardwareButtonReceiver extends BroadcastReceiver
{
    /**
     * Created along with the receiver, so presses and releases from all six actions reach the same
     * handler instance.
     */
    private PttHandler mPttHandler = new PttHandler();

    public PttHardwareButtonReceiver()
    {
        Context context = VeldaLiaAppContext.getContext();

        // Without a context, the receiver still exists but never receives broadcasts.
        if ( null != context )
        {
            // PTT based Non-Zello Hardware
            ReceiverHelper.registerReceiver( context, this, new IntentFilter( "android.intent.action.PTT.up" ) );
            ReceiverHelper.registerReceiver( context, this, new IntentFilter( "android.intent.action.PTT.down" ) );
            ReceiverHelper.registerReceiver( context, this, new IntentFilter( "com.android.intent.ptt.down" ) );
            ReceiverHelper.registerReceiver( context, this, new IntentFilter( "com.android.intent.ptt.up" ) );
            
            // PTT based Zello Hardware
            ReceiverHelper.registerReceiver( context, this, new IntentFilter( "com.zello.ptt.down" ) );
            ReceiverHelper.registerReceiver( context, this, new IntentFilter( "com.zello.ptt.up" ) );
        }
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        // Handle the PTT press action here...
        if ( intent.getAction().equals( "android.intent.action.PTT.down" )
                       || intent.getAction().equals( "com.android.intent.ptt.down" )
                       || intent.getAction().equals( "com.zello.ptt.down" ) )
        {
            VeldaLiaLog.i( "onReceive - PTT down" );
            mPttHandler.onButtonPress( true );
        }
        else if ( intent.getAction().equals( "android.intent.action.PTT.up" )
                       || intent.getAction().equals( "com.android.intent.ptt.up" )
                       || intent.getAction().equals( "com.zello.ptt.up" ) )
        {
            VeldaLiaLog.i( "onReceive - PTT up" );
            mPttHandler.onButtonRelease();
        }
    }

    /**
     * Unregisters this receiver from the application context.
     */
    public void unregister()
    {
        // One unregisterReceiver call drops every filter this receiver holds on that context. It
        // relies on the constructor having registered on that same context.
        VeldaLiaAppContext.getContext().unregisterReceiver( this );
    }

}
