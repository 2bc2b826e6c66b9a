/*
 * Empty abstract base that the action parameter classes extend; it adds no members.
 */
package com.veldalia.security_plan.action

abstract class AbsActionParams
