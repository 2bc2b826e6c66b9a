/*
 * Holds one answer option: a short id, a label and a color string.
 */
package com.veldalia.securityrulemgr

data class Answer(val id: Short = 0, val label: String, val color: String)
