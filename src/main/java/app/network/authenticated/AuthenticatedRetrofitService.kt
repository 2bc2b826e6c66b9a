package app.network.authenticated

import fr.sytabex.appelles.core.model.resources.Country
import fr.sytabex.appelles.core.model.resources.MediaObject
import fr.sytabex.appelles.core.model.resources.Poi
import fr.sytabex.appelles.core.model.resources.PoiType
import fr.sytabex.appelles.core.model.resources.Sector
import fr.sytabex.appelles.core.model.users.User
import fr.sytabex.appelles.core.model.users.UserModificationRequest
import fr.sytabex.appelles.core.network.request.AngelInviteRequest
import fr.sytabex.appelles.core.network.request.DaltaVoStatusModificationRequest
import fr.sytabex.appelles.core.network.request.DeleteAccountRequest
import fr.sytabex.appelles.core.network.request.DeviceRequest
import fr.sytabex.appelles.core.network.request.SendConfirmationEmailRequest
import fr.sytabex.appelles.core.network.request.UserEmailModificationRequest
import fr.sytabex.appelles.core.network.response.ChangeEmailResponse
import fr.sytabex.appelles.core.network.response.DeviceResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The backend's endpoints that need the user's API token (sent by AuthHeaderInterceptor; a 401 is
 * answered by TokenRefreshAuthenticator). Like AuthApi, every call returns the Retrofit Response and
 * callers read its status.
 */
interface AuthenticatedRetrofitService {

    // Users

    @GET("v5/users/{id}")
    suspend fun getUser(@Path("id") id: Int): Response<User>

    /** Changes display name, sector or password (oldPassword + password). */
    @PATCH("v5/users/{id}")
    suspend fun modifyUser(@Path("id") id: Int, @Body request: UserModificationRequest): Response<User>

    /** The answer carries new tokens, since the login changes. */
    @PUT("v5/users/email")
    suspend fun changeEmail(@Body request: UserEmailModificationRequest): Response<ChangeEmailResponse>

    @Multipart
    @POST("v5/users/photo")
    suspend fun uploadPhoto(@Part file: MultipartBody.Part): Response<MediaObject>

    @DELETE("v5/users/photo/{mediaId}")
    suspend fun deleteAccountPhoto(@Path("mediaId") mediaId: Int): Response<Unit>

    @HTTP(method = "DELETE", path = "v5/users/{id}", hasBody = true)
    suspend fun deleteAccount(@Path("id") id: Int, @Body request: DeleteAccountRequest): Response<Unit>

    @POST("v5/users/confirmation-email")
    suspend fun sendConfirmationEmail(@Body request: SendConfirmationEmailRequest): Response<Unit>

    /** Records that the user approved the current terms (an empty JSON body). */
    @PUT("v5/users/terms-approval-date")
    suspend fun setTermsApprovalDate(@Body body: Any): Response<Unit>

    // Sectors

    @GET("v5/countries")
    suspend fun getCountries(): Response<List<Country>>

    @GET("v5/sectors/{id}")
    suspend fun getSector(@Path("id") id: Int): Response<Sector>

    /** 404 when no sector covers the location. */
    @GET("v5/sectors/location")
    suspend fun getSectorByLocation(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double
    ): Response<Sector>

    // Points of interest

    @GET("v5/pois/{id}")
    suspend fun getPoi(@Path("id") id: String): Response<Poi>

    @GET("v5/poi-types")
    suspend fun getPoiTypes(): Response<List<PoiType>>

    @GET("v5/pois")
    suspend fun searchPois(
        @Query("query") query: String,
        @Query("limit") limit: Int?,
        @Query("lat") lat: Double?,
        @Query("lon") lon: Double?,
        @Query("distance") distance: Int?,
        @Query("poiTypeIds[]") poiTypeIds: List<Int>?,
        @Query("poiIncludes") poiIncludes: String?
    ): Response<List<Poi>>

    // Angel (protector) relationships

    @POST("v5/angel-relationships")
    suspend fun inviteAngel(@Body request: AngelInviteRequest): Response<Unit>

    @PATCH("v5/angel-relationships/{id}")
    suspend fun changeDaltaVoStatus(
        @Path("id") id: Int,
        @Body request: DaltaVoStatusModificationRequest
    ): Response<Unit>

    @DELETE("v5/angel-relationships/{id}")
    suspend fun deleteDaltaVo(@Path("id") id: Int): Response<Unit>

    // Devices and session

    /** Registers the device's push token. */
    @POST("v5/devices")
    suspend fun postDevice(@Body request: DeviceRequest): Response<DeviceResponse>

    @POST("v5/auth/logout")
    suspend fun logout(
        @Query("device") deviceId: String,
        @Query("refresh_token") refreshToken: String
    ): Response<Unit>

    /** Logout of sessions opened before devices had ids: the device is named by its ANDROID_ID. */
    @POST("v5/auth/legacy-logout")
    suspend fun legacyLogout(
        @Query("androidId") deviceId: String,
        @Query("refresh_token") refreshToken: String
    ): Response<Unit>
}
