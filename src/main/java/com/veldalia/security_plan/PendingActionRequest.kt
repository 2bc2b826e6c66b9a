/*
 * Pairs an item id with a gateway request; it can only be built inside this module.
 */
package com.veldalia.security_plan

import com.veldalia.gtwinterface.GatewayClientMessage

class PendingActionRequest<T : GatewayClientMessage> internal constructor(val itemId: Int, val request: T)
