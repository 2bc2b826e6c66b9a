package com.veldalia.warymexternlib

/**
 * @property[id] an identifier unique for the specified qualification
 * @property[label] the user friendly label associated to the specified qualification
 */
data class AlertQualification(var id: Byte, var label: String)
