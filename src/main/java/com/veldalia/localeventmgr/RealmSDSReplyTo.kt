/*
 * Realm object pairing a long id with text; defaults allow no-argument construction.
 */
package com.veldalia.localeventmgr

import io.realm.RealmObject

open class RealmSDSReplyTo(var id : Long = 0, var content : String = "") : RealmObject() {

}
