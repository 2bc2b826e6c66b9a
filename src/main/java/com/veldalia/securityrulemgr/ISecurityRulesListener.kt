package com.veldalia.securityrulemgr

/**
 * ISecurityRulesListener is the interface to implement in the listener classes
 */
interface ISecurityRulesListener {
    /**
     * Empty default bodies let implementers override only the events they need.
     */
    fun onSecurityStatusChanged(newState: SecurityRulesManager.State) {}
    fun onCurrentAlertRuleChanged(currentAlertRuleId: Int) {}
    fun onProtectionStatusChanged(isProtected: Boolean) {}
}
