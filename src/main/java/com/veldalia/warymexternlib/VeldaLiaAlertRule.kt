/*
 * Turns a database AlertRule into an immutable view object and may attach one converted geographic
 * area.
 */
package com.veldalia.warymexternlib

import com.veldalia.localdbmgr.dbObjects.AlertRule
import com.veldalia.localdbmgr.dbObjects.GeographicArea

data class VeldaLiaAlertRule(
    val id: Int,
    val name: String,
    val description: String,
    val isCurrent: Boolean,
    val granted: Boolean?,
    val userAgreementRequired: Boolean,
    val areas: List<VeldaLiaArea>
) {
    companion object {
        /**
         * isCurrent comes from the caller, not the rule, and granted is typed Boolean? so it may
         * be null; a null area gives an empty areas list, so areas holds at most one element.
         */
        internal fun fromAlertRule(
            alertRule: AlertRule,
            isCurrent: Boolean,
            geographicArea: GeographicArea?
        ): VeldaLiaAlertRule {
            return VeldaLiaAlertRule(
                alertRule.id,
                alertRule.displayName,
                alertRule.description,
                isCurrent,
                alertRule.granted,
                alertRule.isAgreementRequired,
                if (geographicArea != null) listOf(VeldaLiaArea.fromGeoGraphicArea(geographicArea)) else emptyList()
            )
        }
    }
}
