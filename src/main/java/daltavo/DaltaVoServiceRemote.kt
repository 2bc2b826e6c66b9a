/*
 * Implements DaltaVoService over the authenticated Retrofit API, where each public method hands a
 * private request function and a failure message to safeApiCall. Each request function checks the
 * raw HTTP response and returns success for any 2xx status. A 500 becomes WebServiceError.
 * Selected 400 and 404 bodies are decoded with the shared Moshi APIError adapter and turned into
 * domain errors. Every other failure becomes an IOException carrying the status code and message.
 * Only the invitation path reports its outcome to angelStore.
 */
package daltavo

import analytics.AnalyticsEvents
import app.network.authenticated.AuthenticatedRetrofitService
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appelles.core.network.error.APIError
import fr.sytabex.appelles.core.network.request.AngelInviteRequest
import fr.sytabex.appelles.core.network.request.DaltaVoStatusModificationRequest
import fr.sytabex.appelles.core.network.request.AngelRequest
import com.squareup.moshi.Moshi
import app.model.AngelRelationshipStatus
import network.util.safeApiCall
import timber.log.Timber
import java.io.IOException

class DaltaVoServiceRemote(
    private val angelStore: AnalyticsEvents,
    private val api: AuthenticatedRetrofitService,
    moshi: Moshi
) : DaltaVoService {

    /**
     * Shared by the 400 and 404 handlers to decode error bodies, and fromJson may return null,
     * which those handlers treat as an unmapped error.
     */
    private val errorConverter = moshi.adapter(APIError::class.java)

    override suspend fun deleteDaltaVo(angelId: Int) =
        safeApiCall(
            apiCall = { requestDaltaVoDeletion(angelId) },
            errorMessage = "Unable to delete the angel relationship",
        )

    override suspend fun sendAngelInvitation(email: String): Result<Unit> =
        safeApiCall(
            apiCall = { requestAngelinvitation(email) },
            errorMessage = "Unable to send angel invitation",
        )

    override suspend fun changeDaltaVoStatus(angelId: Int, status: AngelRelationshipStatus) =
        safeApiCall(
            apiCall = { requestDaltaVoStatusModification(angelId, status) },
            errorMessage = "Unable to change the angel relationship status",
        )

    /**
     * The body is never read here, so a 404 with message Not Found yields IOException "Error
     * deleting angel relationship 404 Not Found".
     */
    private suspend fun requestDaltaVoDeletion(angelId: Int): Result<Unit> {
        val response = api.deleteDaltaVo(angelId)
        if (response.raw().isSuccessful)
            return Result.success(Unit)

        val rawResponse = response.raw()
        if (rawResponse.code == 500) {
            return Result.failure(AppEllesDomainErrors.WebServiceError())
        }
        return Result.failure(IOException("Error deleting angel relationship ${rawResponse.code} ${rawResponse.message}"))
    }

    private suspend fun requestDaltaVoStatusModification(angelId: Int, status: AngelRelationshipStatus): Result<Unit> {

        val response = api.changeDaltaVoStatus(
            angelId, DaltaVoStatusModificationRequest(status.code)
        )
        if (response.raw().isSuccessful)
            return Result.success(Unit)

        val rawResponse = response.raw()
        val errorBody = response.errorBody()

        when (rawResponse.code) {
            400 -> {
                if (errorBody != null) {
                    try {
                        // string() consumes the OkHttp body, so it can be read only once; the
                        // return inside the nested let leaves this whole function because let is
                        // inline.
                        errorConverter.fromJson(errorBody.string())?.let { error ->
                            error.toDomainError()?.let { domainError -> return Result.failure(domainError) }
                        }
                    } catch (e: Exception) {
                        // Parse failures are logged rather than rethrown, so the caller still gets
                        // the generic IOException below.
                        Timber.e(e)
                    }
                }
            }
            500 -> return Result.failure(AppEllesDomainErrors.WebServiceError())
        }
        return Result.failure(IOException("Error changing angel relationship status ${rawResponse.code} ${rawResponse.message}"))

    }

    private suspend fun requestAngelinvitation(email: String): Result<Unit> {

        val response = api.inviteAngel(AngelInviteRequest(AngelRequest(email)))
        if (response.raw().isSuccessful) {
            // Analytics record success here, and record failure with the HTTP code for every
            // non-2xx status before any error mapping.
            angelStore.trackInvitationSent()
            return Result.success(Unit)
        }

        val rawResponse = response.raw()
        angelStore.trackInvitationFailed(rawResponse.code)
        val errorBody = response.errorBody()

        when (rawResponse.code) {
            400 -> {
                if (errorBody != null) {
                    try {
                        errorConverter.fromJson(errorBody.string())?.let { error ->
                            error.toDomainError()?.let { domainError ->
                                return Result.failure(
                                    if (domainError is AppEllesDomainErrors.MaxProtectedUsersReached)
                                        AppEllesDomainErrors.MaxProtectedUsersReachedForRemoteUser()
                                    else
                                        domainError
                                )
                            }
                            // This violation code marks an angel relationship that already exists
                            if (error.violations
                                    ?.any { it.code == "f41b3458-c728-46f5-ac7e-7a5df868cd04" } == true
                            ) {
                                return Result.failure(AppEllesDomainErrors.DaltaVoAlreadyExists())
                            }
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
            }
            404 -> {
                if (errorBody != null) {
                    try {
                        // A 404 whose body is absent, unparsable or has any other code ends as the
                        // generic IOException.
                        errorConverter.fromJson(errorBody.string())?.let { error ->
                            // Error code returned when no user has this email
                            if (error.code == "98ed4ba3-55c2-43c8-a2c3-7c30d1514cb4") {
                                return Result.failure(AppEllesDomainErrors.UnknownEmail("No user with email: $email found."))
                            }
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
            }
            500 -> return Result.failure(AppEllesDomainErrors.WebServiceError())
        }
        return Result.failure(IOException("Error sending angel invitation ${rawResponse.code} ${rawResponse.message}"))
    }

    /**
     * Maps two known APIError codes and returns null for every other code, which makes callers
     * fall back to their own handling.
     */
    private fun APIError.toDomainError(): AppEllesDomainErrors? {
        return when {
            code == "65175abf-8056-4361-9784-c13dc21b6e03" -> AppEllesDomainErrors.MaxProtectedUsersReached()
            code == "8da4ac89-1a94-426d-8e97-3c680d72237f" -> AppEllesDomainErrors.MaxAngelsReached()
            else -> null
        }
    }
}
