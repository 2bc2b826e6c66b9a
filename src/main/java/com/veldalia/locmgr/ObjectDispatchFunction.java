package com.veldalia.locmgr;

import callbacks.ValueMapper;

import com.veldalia.security_plan.FollowUpField;
import com.veldalia.warymexternlib.VeldaLiaCore;

import screen.ScreenWrapperContent;

/**
 * The selector decides both the target and the expected types. 0 and 1 need a ScreenWrapperContent
 * payload. Any other selector needs a VeldaLiaCore payload and a Long value, or the casts throw
 * ClassCastException.
 */
public final class ObjectDispatchFunction implements ValueMapper {
    public final int selector;
    public final Object payload;

    public ObjectDispatchFunction(int selectorValue, Object payloadValue) {
        selector = selectorValue;
        payload = payloadValue;
    }

    @Override
    public final Object apply(Object value) {
        int currentSelector = this.selector;
        Object currentPayload = this.payload;
        switch(currentSelector) {
            case 0:
                return LocationHelper.applyToAddress((ScreenWrapperContent) currentPayload, value);
            case 1:
                return FollowUpField.mapValueToLabelFallback((ScreenWrapperContent) currentPayload, value);
            default:
                return VeldaLiaCore.mapCameraFrameToBitmap((VeldaLiaCore) currentPayload, (Long) value);
        }
    }
}
