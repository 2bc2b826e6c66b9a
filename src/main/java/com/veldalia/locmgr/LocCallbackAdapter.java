/*
 * Binds one ScreenWrapperContent to two callback interfaces. A value passed to accept goes to
 * VeldaLiaCore.forwardStopScheduledAlertEvent, and a success result goes to
 * LocManagerPlayServices.invokeCallback, each together with that content.
 */
package com.veldalia.locmgr;

import consumers.ValueConsumer;

import callbacks.SuccessListener;

import com.veldalia.warymexternlib.VeldaLiaCore;

import screen.ScreenWrapperContent;

public final class LocCallbackAdapter implements ValueConsumer, SuccessListener {

    public final ScreenWrapperContent target;

    public LocCallbackAdapter(ScreenWrapperContent content) {
        target = content;
    }

    @Override
    public final void accept(Object value) {
        VeldaLiaCore.forwardStopScheduledAlertEvent(target, value);
    }

    @Override
    public final void onSuccess(Object result) {
        LocManagerPlayServices.invokeCallback(target, result);
    }
}
