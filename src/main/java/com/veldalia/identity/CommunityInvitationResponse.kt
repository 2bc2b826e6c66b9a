/*
 * Wraps a community invitation result as one message object.
 */
package com.veldalia.identity

import com.veldalia.identity.IdentityManager.CommunityInvitationResult

class CommunityInvitationResponse(
    val result: CommunityInvitationResult
)
