/*
 * Health event callbacks, each empty by default so implementers override only what they need.
 */
package com.veldalia.health

interface IHealthListener {
    fun onHealthStatusChanged(status: Int) {}
    fun onHealthIssueChanged(issueKey: HealthIssueKey) {}
}
