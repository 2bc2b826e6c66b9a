/*
 * Realm record linking a rule object, identified by its type, id and change counter, to a flag for
 * crisis manager rules.
 */
package com.veldalia.localdbmgr

import io.realm.RealmObject

open class UserSecurityRule() : RealmObject() {

	var objectType : Byte = 0
	var objectId : Int = 0
	var objectChangeInc : Int = 0
	var isCrisisManagerRule : Boolean = false

	companion object {

		const val ATTRIBUTE_OBJECT_TYPE = "objectType"
		const val ATTRIBUTE_OBJECT_ID = "objectId"
		const val ATTRIBUTE_OBJECT_CHANGE_INC = "objectChangeInc"
		const val ATTRIBUTE_IS_CRISIS_MANAGER_RULE = "isCrisisManagerRule"
	}

	/**
	 * The objectType default can only be skipped with named arguments, since the parameters after
	 * it have no defaults. The no-arg primary constructor stays available for Realm.
	 */
	constructor(objectType : Byte = 0, objectId : Int, objectChangeInc : Int, isCrisisManagerRule : Boolean) : this() {

		this.objectType = objectType
		this.objectId = objectId
		this.objectChangeInc = objectChangeInc
		this.isCrisisManagerRule = isCrisisManagerRule
	}
}
