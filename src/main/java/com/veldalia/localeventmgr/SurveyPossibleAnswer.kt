/*
 * Holds one survey choice, made up of a byte id, a colour and a label.
 */
package com.veldalia.localeventmgr

data class SurveyPossibleAnswer (var answerId:Byte = 0,
                                            val color: String ="",
                                            val label: String = "")
