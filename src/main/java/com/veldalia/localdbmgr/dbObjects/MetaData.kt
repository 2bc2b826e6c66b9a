/*
 * Holds one named metadata entry, with a string value and an integer value, for an object
 * identified by type and id.
 */
package com.veldalia.localdbmgr.dbObjects

data class MetaData(val dbObjectType: DBObjectType, val dbObjectId: Int, val name: String, val stringValue: String, val intValue: Long)
