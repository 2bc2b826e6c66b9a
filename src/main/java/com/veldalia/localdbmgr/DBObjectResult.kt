/*
 * Pairs a DB object with the status byte its lookup reported.
 */
package com.veldalia.localdbmgr

data class DBObjectResult(

	val obj : DBObject,
	val status : Byte
)
