/*
 * User record built from an AttrObjectId and an AttrDB; the profile strings start empty and are
 * filled only from AttrDBUserV2 attributes.
 */
package com.veldalia.localdbmgr.dbObjects

import com.veldalia.gtwinterface.attrs.AttrDB
import com.veldalia.gtwinterface.attrs.AttrDBUserV2
import com.veldalia.gtwinterface.attrs.AttrObjectId

class User : DBObject {
    constructor() : super()

    var login: String = ""

    var mailAddress: String = ""
    var phoneNumber: String = ""
    var displayName: String = ""

    // user customer ID
    var customerId: String = ""
    var customerData: String = ""

    constructor(attrObjectId: AttrObjectId, attrDB: AttrDB) : super(attrObjectId) {
        // Any other AttrDB subtype leaves every profile field as an empty string, and only the
        // object id is set, through super.
        if (attrDB is AttrDBUserV2) {
            this.login = attrDB.login()
            this.mailAddress = attrDB.mailAddr()
            this.phoneNumber = attrDB.phoneNumber()
            this.displayName = attrDB.displayName()
            this.customerId = attrDB.customerId()
            this.customerData = attrDB.customerData()
        }
    }
}
