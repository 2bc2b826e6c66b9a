/*
 * Maps a value by handing it, with a fixed ScreenWrapperContent, to one of two static helpers
 * chosen by the selector given at construction.
 */
package com.veldalia.locmgr;

import callbacks.ValueMapper;

import com.veldalia.security_plan.FollowUpField;

import screen.ScreenWrapperContent;

public final class LocationDispatchFunction implements ValueMapper {

    public final int selector;
    public final ScreenWrapperContent target;

    public LocationDispatchFunction(int selectorValue, ScreenWrapperContent content) {
        selector = selectorValue;
        target = content;
    }

    @Override
    public final Object apply(Object value) {
        int currentSelector = selector;
        ScreenWrapperContent currentTarget = target;
        // Only 0 goes to LocationHelper.applyToResponse; every other selector, negatives included,
        // goes to FollowUpField.mapValueToLabel.
        switch(currentSelector) {
            case 0:
                return LocationHelper.applyToResponse(currentTarget, value);
            default:
                return FollowUpField.mapValueToLabel(currentTarget, value);
        }
    }
}
