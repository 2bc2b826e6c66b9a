/*
 * Serves a JSON API over HTTP on the loopback address with the JDK's HttpServer, keeping all state
 * in a BackendStore. Each request runs through handle, then route, which accepts only paths under
 * "v5" and answers the unauthenticated routes itself; every other route goes to
 * authenticatedRoute, which first resolves the bearer token's session. A route returns a status
 * and a body that respond writes as JSON, gzipped when the client accepts gzip; 204 or a null body
 * sends none, and -1 means the route already wrote its own response. An ApiException becomes its
 * status with error JSON, any other exception a 400.
 */
package backend

import backend.BackendStore.ApiException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.zip.GZIPOutputStream

/**
 * Stand-in for the app's REST backend, a server that can't be had: a small working replacement
 * written from the calls the app makes (auth/AuthApi, app/auth/RefreshTokenApi,
 * app/network/authenticated/AuthenticatedRetrofitService). It keeps the accounts, sessions,
 * devices, photos, relationships and e-mails it is sent ([BackendStore]) and answers from them and
 * from backend-data.json, with the statuses and error codes the app maps.
 *
 * Start it with `main` (see the README); the app reaches it when the setting
 * `appelles.api.baseUrl` (app.network.ApiSettings) holds the [baseUrl] it prints.
 */
class BackendServer(val store: BackendStore = BackendStore(loadCatalogue())) {
    private val moshi = Moshi.Builder().build()
    private val json = moshi.adapter(Any::class.java)
    private var server: HttpServer? = null

    /** The URL the app's base URL setting points at, e.g. "http://127.0.0.1:8080/". */
    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}/"

    /** Starts on [port] of the loopback address (0: any free port). */
    fun start(port: Int = 0): BackendServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } finally {
                    exchange.close()
                }
            }
            start()
        }
        store.baseUrl = baseUrl
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val (status, body) = route(Request(exchange))
            respond(exchange, status, body)
        } catch (e: ApiException) {
            respond(exchange, e.status, errorJson(e))
        } catch (e: Exception) {
            respond(exchange, 400, errorJson(ApiException(400, message = "Bad request: ${e.message}")))
        }
    }

    private inner class Request(val exchange: HttpExchange) {
        val method: String = exchange.requestMethod
        val path: List<String> = exchange.requestURI.rawPath.trim('/').split('/')
        val query: List<Pair<String, String>> = exchange.requestURI.rawQuery.orEmpty().split('&')
            .filter { it.isNotEmpty() }
            .map { it.substringBefore('=').decode() to it.substringAfter('=', "").decode() }
        val bytes: ByteArray by lazy { exchange.requestBody.readBytes() }

        @Suppress("UNCHECKED_CAST")
        val body: Map<String, Any?> by lazy {
            if (bytes.isEmpty()) emptyMap() else json.fromJson(String(bytes)) as Map<String, Any?>
        }

        fun param(name: String) = query.firstOrNull { it.first == name }?.second
        fun params(name: String) = query.filter { it.first == name }.map { it.second }

        /** The session of the bearer token; a missing, unknown or expired token is a 401. */
        val session: BackendStore.Session by lazy {
            store.authenticate(exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "))
        }

        private fun String.decode() = URLDecoder.decode(this, "UTF-8")
    }

    private fun route(r: Request): Pair<Int, Any?> {
        val p = r.path
        if (p.firstOrNull() != "v5") throw ApiException(404, message = "Not found.")
        // Ids in the path become "*", so "GET users/12" is the route "GET users/*".
        val route = "${r.method} " + p.drop(1).joinToString("/") { if (it in PATH_WORDS) it else "*" }
        return when (route) {
            // Unauthenticated (AuthApi, RefreshTokenApi)
            "POST accounts" -> {
                val account = store.createAccount(r.body.string("email"), r.body.string("password"), r.body["language"] as String? ?: "en")
                201 to store.userJson(account)
            }
            "POST auth/login" -> {
                val device = r.body["device"] as Map<*, *>?
                val session = store.login(r.body.string("email"), r.body.string("password"), device?.get("token") as String?, device?.get("os") as String?)
                200 to tokensJson(session) + mapOf(
                    "device" to mapOf("id" to session.deviceId),
                    "user" to store.userJson(store.account(session, session.accountId), withSdkCredentials = true),
                )
            }
            "POST auth/token-refresh" -> 200 to tokensJson(store.refresh(r.body.string("refresh_token")))
            "POST auth/request-new-password" -> {
                store.requestNewPassword(r.body.string("email"), r.body["locale"] as String?)
                204 to null
            }
            "GET app" -> 200 to store.appConfiguration
            "GET users/confirm/*" -> {
                store.confirmEmail(p.last())
                204 to null
            }
            "GET media/*" -> {
                val media = store.media(p.last().toInt()) ?: throw ApiException(404, message = "No such media.")
                r.exchange.responseHeaders.add("Content-Type", media.contentType)
                r.exchange.sendResponseHeaders(200, media.bytes.size.toLong())
                r.exchange.responseBody.write(media.bytes)
                return -1 to null
            }
            else -> authenticatedRoute(r, route)
        }
    }

    private fun authenticatedRoute(r: Request, route: String): Pair<Int, Any?> {
        val session = r.session
        val p = r.path
        return when (route) {
            "GET users/*" -> 200 to store.userJson(store.account(session, p[2].toInt()))
            "PATCH users/*" -> 200 to store.userJson(store.modifyUser(session, p[2].toInt(), r.body))
            "DELETE users/*" -> {
                store.deleteAccount(session, p[2].toInt())
                204 to null
            }
            "PUT users/email" -> {
                val account = store.changeEmail(session, r.body.string("email"))
                200 to tokensJson(session) + ("user" to store.userJson(account))
            }
            "POST users/photo" -> {
                val (contentType, bytes) = multipartFile(r, "file")
                201 to store.mediaJson(store.uploadPhoto(session, contentType, bytes))
            }
            "DELETE users/photo/*" -> {
                store.deletePhoto(session, p[3].toInt())
                204 to null
            }
            "POST users/confirmation-email" -> {
                store.sendConfirmationEmail(session, r.body["locale"] as String?, r.body["skipIfAlreadySent"] == true)
                204 to null
            }
            "PUT users/terms-approval-date" -> {
                store.approveTerms(session)
                204 to null
            }
            "GET countries" -> 200 to store.countries()
            "GET sectors/location" -> 200 to store.sectorAt(r.param("latitude")!!.toDouble(), r.param("longitude")!!.toDouble())
            "GET sectors/*" -> 200 to (store.sector(p[2].toInt()) ?: throw ApiException(404, message = "No such sector."))
            "GET poi-types" -> 200 to store.poiTypes()
            "GET pois" -> 200 to store.searchPois(
                r.param("query").orEmpty(),
                r.params("poiTypeIds[]").map { it.toInt() },
                r.param("lat")?.toDouble(),
                r.param("lon")?.toDouble(),
                r.param("distance")?.toInt(),
                r.param("limit")?.toInt(),
            )
            "GET pois/*" -> 200 to (store.poi(p[2]) ?: throw ApiException(404, message = "No such POI."))
            "POST angel-relationships" -> {
                store.invite(session, ((r.body["angel"] as Map<*, *>)["email"] as String))
                201 to null
            }
            "PATCH angel-relationships/*" -> {
                store.changeStatus(session, p[2].toInt(), (r.body["status"] as Number).toInt())
                204 to null
            }
            "DELETE angel-relationships/*" -> {
                store.deleteRelationship(session, p[2].toInt())
                204 to null
            }
            "POST devices" -> 201 to mapOf("id" to store.registerDevice(session, r.body["token"] as String?, r.body["os"] as String?).id)
            "POST auth/logout" -> {
                store.logout(session, r.param("refresh_token")!!, r.param("device"))
                204 to null
            }
            "POST auth/legacy-logout" -> {
                store.logout(session, r.param("refresh_token")!!, null)
                204 to null
            }
            else -> throw ApiException(404, message = "No route for $route.")
        }
    }

    private fun tokensJson(session: BackendStore.Session) =
        mapOf("token" to session.accessToken, "refresh_token" to session.refreshToken)

    /** Content type and bytes of the multipart/form-data part named [name]. */
    private fun multipartFile(r: Request, name: String): Pair<String?, ByteArray> {
        val boundary = r.exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
            ?.trim('"')?.takeIf { it.isNotEmpty() } ?: throw ApiException(400, message = "Not a multipart body.")
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
        val text = String(r.bytes, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary").drop(1)) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val headers = part.substring(0, headerEnd).lines()
            if (headers.none { it.startsWith("Content-Disposition", true) && it.contains("name=\"$name\"") }) continue
            val contentType = headers.firstOrNull { it.startsWith("Content-Type:", true) }?.substringAfter(':')?.trim()
            val content = part.substring(headerEnd + 4).removeSuffix("\r\n")
            return contentType to content.toByteArray(Charsets.ISO_8859_1)
        }
        throw ApiException(400, message = "No part named $name.")
    }

    private fun errorJson(e: ApiException) = mapOf(
        "type" to "https://tools.ietf.org/html/rfc2616#section-10",
        "title" to if (e.status == 400) "An error occurred" else "Error",
        "detail" to e.message,
        "code" to e.code,
        "violations" to e.violationCodes.map { mapOf("code" to it, "title" to e.message) }.takeIf { it.isNotEmpty() },
    )

    private fun respond(exchange: HttpExchange, status: Int, body: Any?) {
        if (status < 0) return
        if (status == 204 || body == null) {
            exchange.sendResponseHeaders(status, -1)
            return
        }
        var bytes = json.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        // Compressed for a client that asks for gzip, as web servers do.
        if (exchange.requestHeaders.getFirst("Accept-Encoding").orEmpty().contains("gzip")) {
            bytes = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()
            exchange.responseHeaders.add("Content-Encoding", "gzip")
        }
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun Map<String, Any?>.string(key: String) =
        this[key] as String? ?: throw ApiException(400, message = "Missing $key.")

    companion object {
        private val PATH_WORDS = setOf(
            "accounts", "auth", "login", "token-refresh", "request-new-password", "app", "users", "confirm",
            "media", "email", "photo", "confirmation-email", "terms-approval-date", "countries", "sectors",
            "location", "poi-types", "pois", "angel-relationships", "devices", "logout", "legacy-logout",
        )

        /** The catalogue, backend-data.json beside this file (paths are relative to the project). */
        @Suppress("UNCHECKED_CAST")
        fun loadCatalogue(): Map<String, Any?> {
            val text = java.io.File("stubs/backend/backend/backend-data.json").readText()
            val type = Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
            return wholeNumbers(Moshi.Builder().build().adapter<Map<String, Any?>>(type).fromJson(text)!!) as Map<String, Any?>
        }

        /** JSON numbers parse as Double; whole ones are kept as Long so that they are written back as 10, not 10.0. */
        private fun wholeNumbers(value: Any?): Any? = when (value) {
            is Double -> if (value % 1.0 == 0.0) value.toLong() else value
            is Map<*, *> -> value.mapValues { wholeNumbers(it.value) }
            is List<*> -> value.map { wholeNumbers(it) }
            else -> value
        }
    }
}

/** Runs the backend replacement on the port given as first argument (default 8080) until killed. */
fun main(args: Array<String>) {
    val server = BackendServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("App backend replacement at ${server.baseUrl}; run the app with -Dappelles.api.baseUrl=${server.baseUrl}")
}
