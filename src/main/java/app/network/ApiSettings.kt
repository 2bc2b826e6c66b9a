package app.network

/**
 * The one setting that names the REST backend. A run points it at another server (e.g. the
 * backend replacement on this machine) with the system property `appelles.api.baseUrl`.
 */
object ApiSettings {
    const val PROPERTY = "appelles.api.baseUrl"
    private const val DEFAULT_BASE_URL = "https://api.service.example/"

    val baseUrl: String
        get() = System.getProperty(PROPERTY) ?: DEFAULT_BASE_URL
}
