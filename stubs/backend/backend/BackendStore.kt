package backend

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * State of the backend replacement (see BackendServer): the accounts, sessions, devices, photos,
 * angel relationships and e-mails it was sent, plus the read-only catalogue it answers from
 * (app configuration, countries, sectors with their areas, POI types and POIs, from
 * backend-data.json). Methods throw [ApiException] with the status and error codes the app maps.
 */
class BackendStore(private val catalogue: Map<String, Any?>, var baseUrl: String = "") {

    class Account(
        val id: Int,
        var email: String,
        var passwordHash: String,
        val organisation: String,
        var language: String,
    ) {
        var displayName: String? = null
        var role = ROLE_USER
        var sectorId: Int? = null
        var photo: Media? = null
        var latestTermsApproved: Boolean? = null
        val veldaliaId = 100_000 + id
        val veldaliaLogin = "user$veldaliaId"
        val veldaliaPassword = randomToken()
        var confirmationToken: String? = null
    }

    class Session(val accountId: Int, val deviceId: String, var accessToken: String, var refreshToken: String) {
        var accessExpiresAt = Long.MAX_VALUE
    }

    class Device(val id: String, val accountId: Int, var pushToken: String?, var os: String?)
    class Media(val id: Int, val accountId: Int, val contentType: String, val bytes: ByteArray)
    class Relationship(val id: Int, val angelId: Int, val protectedUserId: Int, var status: Int)

    /** An e-mail the backend sent: [kind] is "new-password" or "confirmation". */
    data class Mail(val to: String, val kind: String, val locale: String?, val token: String?)

    class ApiException(
        val status: Int,
        val code: String? = null,
        val violationCodes: List<String> = emptyList(),
        message: String,
    ) : Exception(message)

    private val accounts = mutableListOf<Account>()
    private val sessions = mutableListOf<Session>()
    private val devices = mutableListOf<Device>()
    private val media = mutableListOf<Media>()
    private val relationships = mutableListOf<Relationship>()
    val outbox = mutableListOf<Mail>()
    private var nextId = 1

    /**
     * The alert gateway where each new account's SDK login is made (login, password, gateway user id), as the
     * real backend provisions its gateway; a test hands in the gateway stand-in's addAccount.
     */
    var gatewayAccounts: ((String, String, Int) -> Unit)? = null

    /** How long an access token is valid; the refresh token stays valid until used or revoked. */
    var accessTokenLifetimeMillis = 60 * 60 * 1000L

    // Accounts and sessions

    @Synchronized
    fun createAccount(email: String, password: String, language: String, organisation: String = OWN_ORGANISATION): Account {
        val normalized = email.trim().lowercase()
        if (!EMAIL.matches(normalized)) throw ApiException(400, violationCodes = listOf(VIOLATION_INVALID_EMAIL), message = "Invalid e-mail")
        accounts.firstOrNull { it.email == normalized }?.let {
            val code = if (it.organisation == organisation) VIOLATION_EMAIL_EXISTS else VIOLATION_ACCOUNT_IN_OTHER_ORGANISATION
            throw ApiException(400, violationCodes = listOf(code), message = "An account already uses this e-mail")
        }
        val account = Account(nextId++, normalized, hash(password), organisation, language)
        accounts += account
        gatewayAccounts?.invoke(account.veldaliaLogin, account.veldaliaPassword, account.veldaliaId)
        return account
    }

    /** Checks the credentials and opens a session for a new device. */
    @Synchronized
    fun login(email: String, password: String, pushToken: String?, os: String?): Session {
        val account = accounts.firstOrNull { it.email == email.trim().lowercase() && it.passwordHash == hash(password) }
            ?: throw ApiException(401, message = "Invalid credentials.")
        val device = Device(UUID.randomUUID().toString(), account.id, pushToken?.takeIf { it.isNotEmpty() }, os)
        devices += device
        return newSession(account.id, device.id)
    }

    private fun newSession(accountId: Int, deviceId: String) =
        Session(accountId, deviceId, randomToken(), randomToken()).also {
            it.accessExpiresAt = System.currentTimeMillis() + accessTokenLifetimeMillis
            sessions += it
        }

    /** A refresh token is used once: the session gets a new pair of tokens. */
    @Synchronized
    fun refresh(refreshToken: String): Session {
        val session = sessions.firstOrNull { it.refreshToken == refreshToken }
            ?: throw ApiException(401, message = "Invalid refresh token.")
        session.accessToken = randomToken()
        session.refreshToken = randomToken()
        session.accessExpiresAt = System.currentTimeMillis() + accessTokenLifetimeMillis
        return session
    }

    /** The session of a valid, unexpired access token. */
    @Synchronized
    fun authenticate(accessToken: String?): Session =
        sessions.firstOrNull { it.accessToken == accessToken && it.accessExpiresAt > System.currentTimeMillis() }
            ?: throw ApiException(401, message = "Expired or invalid JWT token.")

    /** Ends every session's access token now (as if its lifetime had passed). */
    @Synchronized
    fun expireAccessTokens() = sessions.forEach { it.accessExpiresAt = 0 }

    /** Ends the session with this refresh token; its device is forgotten when [deviceId] matches it. */
    @Synchronized
    fun logout(session: Session, refreshToken: String, deviceId: String?) {
        if (session.refreshToken != refreshToken) throw ApiException(400, message = "Unknown refresh token.")
        sessions -= session
        if (deviceId == null || deviceId == session.deviceId) devices.removeAll { it.id == session.deviceId }
    }

    @Synchronized
    fun requestNewPassword(email: String, locale: String?) {
        // Unknown addresses get no mail, and the caller is not told which addresses exist.
        val account = accounts.firstOrNull { it.email == email.trim().lowercase() } ?: return
        outbox += Mail(account.email, "new-password", locale, randomToken())
    }

    // The user's own account

    @Synchronized
    fun account(session: Session, id: Int): Account {
        if (id != session.accountId) throw ApiException(403, message = "Access denied.")
        return accounts.first { it.id == id }
    }

    @Synchronized
    fun modifyUser(session: Session, id: Int, request: Map<String, Any?>): Account {
        val account = account(session, id)
        (request["password"] as String?)?.let { password ->
            if (account.passwordHash != hash(request["oldPassword"] as String? ?: "")) {
                throw ApiException(400, code = CODE_INVALID_OLD_PASSWORD, message = "The old password is not valid.")
            }
            account.passwordHash = hash(password)
        }
        (request["displayName"] as String?)?.let { account.displayName = it }
        (request["language"] as String?)?.let { account.language = it }
        if (request.containsKey("sector")) {
            val sectorId = ((request["sector"] as Map<*, *>?)?.get("id") as Number?)?.toInt()
            if (sectorId != null && sector(sectorId) == null) {
                throw ApiException(400, violationCodes = listOf(VIOLATION_UNKNOWN_SECTOR), message = "Unknown sector")
            }
            account.sectorId = sectorId
        }
        return account
    }

    /** The login changes, so the session gets new tokens; the new address must be confirmed again. */
    @Synchronized
    fun changeEmail(session: Session, email: String): Account {
        val account = accounts.first { it.id == session.accountId }
        val normalized = email.trim().lowercase()
        if (!EMAIL.matches(normalized)) throw ApiException(400, violationCodes = listOf(VIOLATION_INVALID_EMAIL), message = "Invalid e-mail")
        if (accounts.any { it.email == normalized && it !== account }) {
            throw ApiException(400, violationCodes = listOf(VIOLATION_EMAIL_EXISTS), message = "An account already uses this e-mail")
        }
        if (normalized != account.email) {
            account.email = normalized
            if (account.role == ROLE_USER_CONFIRMED) account.role = ROLE_USER
        }
        session.accessToken = randomToken()
        session.refreshToken = randomToken()
        session.accessExpiresAt = System.currentTimeMillis() + accessTokenLifetimeMillis
        return account
    }

    @Synchronized
    fun uploadPhoto(session: Session, contentType: String?, bytes: ByteArray): Media {
        if (contentType == null || !contentType.startsWith("image/") || bytes.isEmpty()) {
            throw ApiException(422, violationCodes = listOf(VIOLATION_INVALID_PHOTO), message = "The file is not an image.")
        }
        val account = accounts.first { it.id == session.accountId }
        account.photo?.let { media -= it }
        return Media(nextId++, account.id, contentType, bytes).also {
            media += it
            account.photo = it
        }
    }

    @Synchronized
    fun deletePhoto(session: Session, mediaId: Int) {
        val account = accounts.first { it.id == session.accountId }
        val photo = account.photo?.takeIf { it.id == mediaId } ?: throw ApiException(404, message = "No such photo.")
        media -= photo
        account.photo = null
    }

    @Synchronized
    fun media(id: Int): Media? = media.firstOrNull { it.id == id }

    /** Removes the account with its sessions, devices, photo and relationships. */
    @Synchronized
    fun deleteAccount(session: Session, id: Int) {
        val account = account(session, id)
        accounts -= account
        sessions.removeAll { it.accountId == id }
        devices.removeAll { it.accountId == id }
        media.removeAll { it.accountId == id }
        relationships.removeAll { it.angelId == id || it.protectedUserId == id }
    }

    @Synchronized
    fun sendConfirmationEmail(session: Session, locale: String?, skipIfAlreadySent: Boolean) {
        val account = accounts.first { it.id == session.accountId }
        if (account.role != ROLE_USER) return
        if (skipIfAlreadySent && account.confirmationToken != null) return
        val token = randomToken()
        account.confirmationToken = token
        outbox += Mail(account.email, "confirmation", locale, token)
    }

    /** The link of a confirmation e-mail. */
    @Synchronized
    fun confirmEmail(token: String) {
        val account = accounts.firstOrNull { it.confirmationToken == token && token.isNotEmpty() }
            ?: throw ApiException(404, message = "Unknown confirmation token.")
        account.confirmationToken = null
        account.role = ROLE_USER_CONFIRMED
    }

    /** New terms are published: every account has to approve them again. */
    @Synchronized
    fun publishTerms() = accounts.forEach { it.latestTermsApproved = false }

    @Synchronized
    fun approveTerms(session: Session) {
        accounts.first { it.id == session.accountId }.latestTermsApproved = true
    }

    /** Registers the push token of the session's device. */
    @Synchronized
    fun registerDevice(session: Session, pushToken: String?, os: String?): Device {
        val device = devices.firstOrNull { it.id == session.deviceId }
            ?: Device(session.deviceId, session.accountId, null, null).also { devices += it }
        device.pushToken = pushToken
        device.os = os
        return device
    }

    @Synchronized
    fun devicesOf(accountId: Int): List<Device> = devices.filter { it.accountId == accountId }

    // Angel relationships

    /** The session's user asks the user with [email] to become one of their angels. */
    @Synchronized
    fun invite(session: Session, email: String): Relationship {
        val angel = accounts.firstOrNull { it.email == email.trim().lowercase() }
            ?: throw ApiException(404, code = CODE_UNKNOWN_EMAIL, message = "No user with this e-mail.")
        val protectedUserId = session.accountId
        if (angel.id == protectedUserId) {
            throw ApiException(400, violationCodes = listOf(VIOLATION_SELF_RELATIONSHIP), message = "Cannot protect oneself.")
        }
        if (relationships.any { it.angelId == angel.id && it.protectedUserId == protectedUserId && it.status != REJECTED }) {
            throw ApiException(400, violationCodes = listOf(VIOLATION_RELATIONSHIP_EXISTS), message = "This relationship already exists.")
        }
        checkLimits(angel.id, protectedUserId)
        relationships.removeAll { it.angelId == angel.id && it.protectedUserId == protectedUserId }
        return Relationship(nextId++, angel.id, protectedUserId, PENDING).also { relationships += it }
    }

    /** Only the angel answers a pending invitation; accepting counts against both limits. */
    @Synchronized
    fun changeStatus(session: Session, id: Int, status: Int) {
        val relationship = relationshipOf(session, id)
        if (relationship.angelId != session.accountId || relationship.status != PENDING || status !in listOf(ACCEPTED, REJECTED)) {
            throw ApiException(400, code = CODE_INVALID_STATUS, message = "The status cannot be changed.")
        }
        if (status == ACCEPTED) checkLimits(relationship.angelId, relationship.protectedUserId)
        relationship.status = status
    }

    /** Either side may end a relationship. */
    @Synchronized
    fun deleteRelationship(session: Session, id: Int) {
        relationships -= relationshipOf(session, id)
    }

    private fun relationshipOf(session: Session, id: Int) =
        relationships.firstOrNull { it.id == id && (it.angelId == session.accountId || it.protectedUserId == session.accountId) }
            ?: throw ApiException(404, message = "No such relationship.")

    private fun checkLimits(angelId: Int, protectedUserId: Int) {
        if (relationships.count { it.protectedUserId == protectedUserId && it.status == ACCEPTED } >= MAX_RELATIONSHIPS) {
            throw ApiException(400, code = CODE_MAX_ANGELS, message = "The protected user already has three angels.")
        }
        if (relationships.count { it.angelId == angelId && it.status == ACCEPTED } >= MAX_RELATIONSHIPS) {
            throw ApiException(400, code = CODE_MAX_PROTECTED_USERS, message = "The angel already has three protected users.")
        }
    }

    // JSON forms of the state, as the app reads them

    @Synchronized
    fun userJson(account: Account, withSdkCredentials: Boolean = false): Map<String, Any?> =
        personJson(account) + mapOf(
            "role" to account.role,
            "sector" to account.sectorId?.let { mapOf("id" to it) },
            "latestTermsApproved" to account.latestTermsApproved,
            "angelRelationships" to relationships
                .filter { it.angelId == account.id || it.protectedUserId == account.id }
                .map { relationshipJson(it) },
        ) + if (withSdkCredentials) {
            mapOf("loginVeldalia" to account.veldaliaLogin, "passwordVeldalia" to account.veldaliaPassword)
        } else emptyMap()

    private fun personJson(account: Account) = mapOf(
        "id" to account.id,
        "email" to account.email,
        "displayName" to account.displayName,
        "photo" to account.photo?.let { mediaJson(it) },
        "veldaliaId" to account.veldaliaId,
    )

    fun mediaJson(media: Media) = mapOf("id" to media.id, "contentUrl" to "${baseUrl}v5/media/${media.id}")

    private fun relationshipJson(relationship: Relationship) = mapOf(
        "id" to relationship.id,
        // The status travels as its numeric code in a string.
        "status" to relationship.status.toString(),
        "angel" to personJson(accounts.first { it.id == relationship.angelId }),
        "protectedUser" to personJson(accounts.first { it.id == relationship.protectedUserId }),
    )

    // Catalogue

    /** The app's versions and store link (GET app): the catalogue's, until a new version is published. */
    var appConfiguration: Any? = catalogue["app"]

    @Suppress("UNCHECKED_CAST")
    private val sectors: List<Map<String, Any?>> get() = catalogue["sectors"] as List<Map<String, Any?>>

    /** A sector as the app reads it: its area stays on the server. */
    fun sector(id: Int): Map<String, Any?>? =
        sectors.firstOrNull { (it["id"] as Number).toInt() == id }?.minus("area")?.minus("countryId")

    /** The sector whose area (a latitude/longitude box) holds the point. */
    fun sectorAt(latitude: Double, longitude: Double): Map<String, Any?> {
        val found = sectors.firstOrNull { sector ->
            val area = (sector["area"] as Map<*, *>).mapValues { (it.value as Number).toDouble() }
            latitude in area.getValue("south")..area.getValue("north") && longitude in area.getValue("west")..area.getValue("east")
        } ?: throw ApiException(404, message = "No sector for this location.")
        return sector((found["id"] as Number).toInt())!!
    }

    @Suppress("UNCHECKED_CAST")
    fun countries(): List<Map<String, Any?>> = (catalogue["countries"] as List<Map<String, Any?>>).map { country ->
        country + ("sectors" to sectors.filter { it["countryId"] == country["id"] }.map { mapOf("id" to it["id"], "name" to it["name"]) })
    }

    @Suppress("UNCHECKED_CAST")
    fun poiTypes(): List<Map<String, Any?>> = catalogue["poiTypes"] as List<Map<String, Any?>>

    @Suppress("UNCHECKED_CAST")
    private val pois: List<Map<String, Any?>> get() = catalogue["pois"] as List<Map<String, Any?>>

    /** A POI with its types written out in full. */
    fun poi(id: String): Map<String, Any?>? = pois.firstOrNull { it["id"] == id }?.let { withTypes(it) }

    private fun withTypes(poi: Map<String, Any?>): Map<String, Any?> {
        val typeIds = (poi["types"] as List<*>).map { (it as Number).toInt() }
        return poi + ("types" to poiTypes().filter { (it["id"] as Number).toInt() in typeIds })
    }

    /**
     * POIs whose name, subtitle, description, address or city holds every word of [query] (case
     * and accents ignored), of one of [typeIds] when given, within [distanceMeters] of the point
     * when given; the nearest first, at most [limit].
     */
    fun searchPois(query: String, typeIds: List<Int>, latitude: Double?, longitude: Double?, distanceMeters: Int?, limit: Int?): List<Map<String, Any?>> {
        val words = fold(query).split(Regex("\\s+")).filter { it.isNotEmpty() }
        val matches = pois.filter { poi ->
            val text = fold(listOf("name", "subtitle", "description", "address", "city").joinToString(" ") { poi[it] as String? ?: "" })
            words.all { it in text } &&
                (typeIds.isEmpty() || (poi["types"] as List<*>).any { (it as Number).toInt() in typeIds })
        }.map { poi -> poi to distance(poi, latitude, longitude) }
            .filter { (_, meters) -> distanceMeters == null || meters == null || meters <= distanceMeters }
            .sortedBy { (_, meters) -> meters ?: 0.0 }
            .map { (poi, _) -> withTypes(poi) }
        return if (limit != null && limit >= 0) matches.take(limit) else matches
    }

    private fun distance(poi: Map<String, Any?>, latitude: Double?, longitude: Double?): Double? {
        val lat = (poi["latitude"] as Number?)?.toDouble()
        val lon = (poi["longitude"] as Number?)?.toDouble()
        if (latitude == null || longitude == null || lat == null || lon == null) return null
        // Haversine distance in meters.
        val dLat = Math.toRadians(lat - latitude)
        val dLon = Math.toRadians(lon - longitude)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(latitude)) * cos(Math.toRadians(lat)) * sin(dLon / 2).pow(2)
        return 2 * 6_371_000.0 * asin(sqrt(a))
    }

    private fun fold(text: String) =
        java.text.Normalizer.normalize(text.lowercase(), java.text.Normalizer.Form.NFD).replace(Regex("\\p{M}"), "")

    companion object {
        const val OWN_ORGANISATION = "app-elles"
        const val ROLE_USER = "ROLE_USER"
        const val ROLE_USER_CONFIRMED = "ROLE_USER_CONFIRMED"
        const val PENDING = 0
        const val ACCEPTED = 1
        const val REJECTED = 2
        const val MAX_RELATIONSHIPS = 3

        // Error codes the app tells apart (top-level "code" or a violation's "code").
        const val VIOLATION_EMAIL_EXISTS = "23bd9dbf-6b9b-41cd-a99e-4844bcf3077f"
        const val VIOLATION_ACCOUNT_IN_OTHER_ORGANISATION = "f75af5bf-8c3d-42cb-9afe-2e582d0fe12b"
        const val CODE_INVALID_OLD_PASSWORD = "4e7a9af8-5494-4aaa-9fb0-31170fd4be08"
        const val CODE_MAX_PROTECTED_USERS = "65175abf-8056-4361-9784-c13dc21b6e03"
        const val CODE_MAX_ANGELS = "8da4ac89-1a94-426d-8e97-3c680d72237f"
        const val VIOLATION_RELATIONSHIP_EXISTS = "f41b3458-c728-46f5-ac7e-7a5df868cd04"
        const val CODE_UNKNOWN_EMAIL = "98ed4ba3-55c2-43c8-a2c3-7c30d1514cb4"

        // Codes of this replacement for errors the app does not tell apart.
        const val VIOLATION_INVALID_EMAIL = "invalid-email"
        const val VIOLATION_INVALID_PHOTO = "invalid-photo"
        const val VIOLATION_UNKNOWN_SECTOR = "unknown-sector"
        const val VIOLATION_SELF_RELATIONSHIP = "self-relationship"
        const val CODE_INVALID_STATUS = "invalid-status"

        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        private val random = SecureRandom()

        fun randomToken(): String = ByteArray(24).also { random.nextBytes(it) }
            .let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

        fun hash(password: String): String =
            MessageDigest.getInstance("SHA-256").digest(("app-elles:$password").toByteArray())
                .joinToString("") { "%02x".format(it) }
    }
}
