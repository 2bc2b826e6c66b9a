/*
 * Mutable pair of a Long id and text content, defaulting empty.
 */
package com.veldalia.securityrulemgr

data class SDSReplyTo(var id : Long = 0L, var content : String = "") {

}
