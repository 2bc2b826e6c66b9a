package app.auth2

import Td.E_2
import Td.u_2
import Td.z_2
import Yd.f_2
import app.locale.LocaleUtils

class AuthHeaderInterceptor(private val headerService: AuthSession) : u_2 {

    /**
     * Off by default, so no Authorization header is sent until enabled.
     */
    var authEnabled: Boolean = false

    override fun a(chain: f_2): E_2 {
        val builder: z_2.a_2 = chain.e.b()
        builder.d("Accept", "application/json")
        builder.d("Content-Type", "application/json")
        builder.a("AppElles-FromMobile", "android")
        // Unix time in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        builder.a("AppElles-Timestamp", (System.currentTimeMillis() / 1000).toString())
        builder.a("Accept-Encoding", "gzip, compress, br")
        builder.a("Accept-Language", LocaleUtils.acceptLanguage())

        if (authEnabled) {
            val token = headerService.token
            // Falls back to the token stored in the session
            val bearer = (token ?: headerService.session.getApiToken())?.let { "Bearer $it" }
            // With neither token present, the header is omitted rather than sent empty.
            bearer?.let {
                builder.a("Authorization", it)
            }
        }

        return chain.b(builder.b())
    }
}
