/*
 * Keeps owner.C in step with accessibility state. When it turns on, C is reloaded from owner.z
 * with the enabled services of every feedback type. When it turns off, C is set to Zb.y_2.t.
 */
package app.compat.api;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.view.accessibility.AccessibilityManager;

import F0.z_2;

public final class AccessibilityStateListener implements AccessibilityManager.AccessibilityStateChangeListener {
    public final z_2 owner;

    public AccessibilityStateListener(z_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onAccessibilityStateChanged(boolean enabled) {
        z_2 owner = this.owner;
        owner.C = enabled ? owner.z.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK) : Zb.y_2.t;
    }
}
