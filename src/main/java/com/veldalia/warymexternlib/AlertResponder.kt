package com.veldalia.warymexternlib

/**
 * @property[id] the id of the user that acts as a responder/third party in this alert
 * @property[isPresent] tells whether the responder is present (ie: has accepted) this alert
 */
data class AlertResponder(var id : Int, var isPresent : Boolean)
