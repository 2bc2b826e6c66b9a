package fr.sytabex.app_elles.data.model

import com.google.gson.annotations.SerializedName

/**
 * Represents an advertisement
 */
data class Advertisement(

    @SerializedName("bannerUrl")
    val bannerUrl: String,

    @SerializedName("body")
    val body: String? = null,

    @SerializedName("id")
    val id: Int,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("url")
    val url: String? = null,

)
