package fr.sytabex.app_elles.data.model

import com.google.gson.annotations.SerializedName
import partner.Partner

/**
 * Holds the MASFIP partners
 */
data class Partners(

    @SerializedName("masfip")
    val masfip: List<Partner>? = emptyList()
)
