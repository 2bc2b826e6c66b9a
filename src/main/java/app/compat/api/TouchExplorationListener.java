/*
 * On any touch exploration change, reloads owner.C from owner.z with the enabled services of every
 * feedback type. Unlike the accessibility state listener, it ignores the new enabled flag.
 */
package app.compat.api;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.view.accessibility.AccessibilityManager;

import F0.z_2;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final z_2 owner;

    public TouchExplorationListener(z_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        z_2 owner = this.owner;
        owner.C = owner.z.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
    }
}
