/*
 * Callback contract for database object notifications: both methods have empty default bodies, so
 * an implementer overrides only the events it needs, and each receives the object's type and
 * integer id as delivered by LocalDBHandler.handleMessage.
 */
package com.veldalia.localdbmgr

import com.veldalia.localdbmgr.dbObjects.DBObjectType

interface ILocalDBListener {
    /*
     ***********************************************************************************************
     * Function : onObjectLoaded
     ***********************************************************************************************/
    fun onObjectLoaded(objectType: DBObjectType, objectId: Int) {
    }

    /*
     ***********************************************************************************************
     * Function : onObjectError
     ***********************************************************************************************/
    fun onObjectError(objectType: DBObjectType, objectId: Int) {
    }
}
