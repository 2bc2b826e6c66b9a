/*
 * Realm-stored answer id, label and color; defaults supply Realm's no-argument constructor.
 */
package com.veldalia.localeventmgr

import io.realm.RealmObject

open class RealmAnswer (id : Short = 0, label : String = "", color : String = "") : RealmObject() {
    var id : Short = id
    var label : String = label
    var color : String = color
}
