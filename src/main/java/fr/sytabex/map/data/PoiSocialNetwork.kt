package fr.sytabex.map.data

/** The social networks a POI may link to; a null network stands for the POI's website. */
enum class PoiSocialNetwork { Facebook, Instagram, LinkedIn, Twitter }
