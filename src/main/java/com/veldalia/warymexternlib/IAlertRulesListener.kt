package com.veldalia.warymexternlib

/**
 * Each call delivers the complete known rule list, not only the changes.
 */
interface IAlertRulesListener {
    /** This method will be called whenever alert rules are retrieved from the server
     * @param alertRules: The list of all alert rules that are known to this client
     */
    fun onAlertRulesUpdated(alertRules: List<VeldaLiaAlertRule>)
}
