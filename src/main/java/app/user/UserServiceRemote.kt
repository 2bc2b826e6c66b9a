/*
 * Implements UserServiceApi by passing each public call to a private request method wrapped in
 * safeApiCall with a fixed error message. The request methods build request objects, most adding
 * LocaleUtils.currentLanguage(), and call either the authenticated Retrofit service or AuthApi.
 * They then turn the HTTP status, and sometimes APIError codes parsed from the error body, into a
 * domain error or a generic IOException. Login and email change write the returned tokens, and
 * login also the device id, into the shared AppPreferences. The photo upload first resolves a
 * content, document or file uri to a local file path and builds a multipart part from that file.
 */
package app.user

import android.app.Application
import android.content.ContentUris
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import app.auth2.AuthSession
import app.logging.Logging
import app.network.authenticated.AuthenticatedRetrofitService
import app.preferences.AppPreferences
import app.util.FileUtils
import app.util.LocaleUtils
import auth.AuthApi
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appelles.core.model.resources.MediaObject
import fr.sytabex.appelles.core.model.users.User
import fr.sytabex.appelles.core.model.users.UserModificationRequest
import fr.sytabex.appelles.core.network.error.APIError
import fr.sytabex.appelles.core.network.request.AccountCreationRequest
import fr.sytabex.appelles.core.network.request.DeleteAccountRequest
import fr.sytabex.appelles.core.network.request.DeviceRequest
import fr.sytabex.appelles.core.network.request.LoginRequest
import fr.sytabex.appelles.core.network.request.NewPasswordRequest
import fr.sytabex.appelles.core.network.request.SendConfirmationEmailRequest
import fr.sytabex.appelles.core.network.request.UserEmailModificationRequest
import fr.sytabex.appelles.core.network.response.ChangeEmailResponse
import fr.sytabex.appelles.core.network.response.LoginResponse
import fr.sytabex.appelles.core.network.response.LoginUserResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import network.util.safeApiCall
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

class UserServiceRemote(
    private val api: AuthenticatedRetrofitService,
    private val context: Application,
    private val deviceInfo: AuthSession,
    moshiBuilder: Moshi,
    private val session: AppPreferences,
    private val authApi: AuthApi
) : UserServiceApi {

    /**
     * Moshi adapter for the server's APIError body, shared by account creation, email change and
     * password change to read violation or error codes from failed responses.
     */
    private val errorParser: JsonAdapter<APIError> = moshiBuilder.adapter(APIError::class.java)

    /**
     * Sends only the display name, id, language and sector of the given user; the updated user
     * comes back from the server.
     */
    override suspend fun updateUser(user: User): Result<User> = safeApiCall(
        apiCall = { modifyAccountRequest(user) },
        errorMessage = "Unable to modify the user"
    )


    override suspend fun updateUserEmail(email: String): Result<User> = safeApiCall(
        apiCall = { changeEmailRequest(email) },
        errorMessage = "Unable to change the email address"
    )

    override suspend fun requestPasswordChange(
        userId: Int,
        oldPassword: String,
        newPassword: String
    ): Result<Unit> = safeApiCall(
        apiCall = {
            changePasswordRequest(
                userId,
                oldPassword,
                newPassword
            )
        },
        errorMessage = "Unable to change the password"
    )

    /**
     * Despite the fetch wording, this uploads the file behind fileUri and returns the MediaObject
     * the server creates for it.
     */
    override suspend fun fetchMedia(fileUri: String): Result<MediaObject> = safeApiCall(
        apiCall = { uploadPhotoRequest(fileUri) },
        errorMessage = "Unable to upload account photo"
    )

    override suspend fun login(
        email: String,
        password: String,
        token: String
    ): Result<LoginUserResponse> = safeApiCall(
        apiCall = { loginRequest(email, password, token) },
        errorMessage = "Unable to request user login"
    )

    /**
     * Creates a new account with the credentials rather than logging in; the failure cases are
     * mapped in createAccountRequest.
     */
    override suspend fun authenticate(email: String, password: String): Result<User> =
        safeApiCall(
            apiCall = { createAccountRequest(email, password) },
            errorMessage = "Unable to request user creation"
        )

    override suspend fun sendConfirmationEmail(skipIfAlreadySent: Boolean): Result<Unit> =
        safeApiCall(
            apiCall = { sendConfirmationEmailRequest(skipIfAlreadySent) },
            errorMessage = "Unable to request a confirmation email"
        )

    override suspend fun getUser(id: Int): Result<User> = safeApiCall(
        apiCall = { getUserRequest(id) },
        errorMessage = "Unable to retrieve user data."
    )

    /**
     * Sends media.id to the account photo deletion endpoint; success carries no data.
     */
    override suspend fun uploadPhoto(media: MediaObject): Result<Unit> = safeApiCall(
        apiCall = { deleteAccountPhotoRequest(media) },
        errorMessage = "Unable to delete the account's photo"
    )

    override suspend fun deleteAccount(id: Int): Result<Unit> = safeApiCall(
        apiCall = { deleteAccountRequest(id) },
        errorMessage = "Unable to delete user account"
    )

    override suspend fun setTermsApprovalDate(): Result<Unit> = safeApiCall(
        apiCall = { setTermsApprovalDateRequest() },
        errorMessage = "Unable to request setting the terms approval date."
    )
    override suspend fun resetPassword(email: String): Result<Unit> {
        return safeApiCall(
            apiCall = { newPasswordRequest(email) },
            errorMessage = "Unable to request a new password"
        )
    }

    /**
     * Success needs both a 2xx status and a non-null body. A 400 with a known violation code
     * becomes a specific domain error. 503 and 500 have their own errors, and every other failure
     * becomes an IOException carrying the status code and message.
     */
    private suspend fun createAccountRequest(email: String, password: String): Result<User> {
        val request = AccountCreationRequest(
            email = email,
            language = LocaleUtils.currentLanguage(),
            password = password
        )
        authApi.createAccount(request).also { response ->
            if (response.isSuccessful && response.body() != null) {
                return Result.success(response.body() as User)
            } else {
                // Violations are checked in server order, and the first one matching either code
                // decides the error. A 400 with no matching violation falls through to the generic
                // IOException below.
                if (response.code() == 400) {
                    response.errorBody()?.let {
                        try {
                            // A malformed or unexpected error body makes fromJson throw. The
                            // exception is only logged, so the result is still the generic
                            // IOException.
                            val error = errorParser.fromJson(it.source())
                            error?.violations?.forEach { v ->
                                if (v.code == "f75af5bf-8c3d-42cb-9afe-2e582d0fe12b") {
                                    return Result.failure(AppEllesDomainErrors.AccountAlreadyExistsInOtherOrganisation())
                                } else if (v.code == "23bd9dbf-6b9b-41cd-a99e-4844bcf3077f") {
                                    return Result.failure(AppEllesDomainErrors.EmailAlreadyExists())
                                }
                            }
                        } catch (e: Exception) {
                            Logging.e(e)
                        }
                    }
                } else if (response.code() == 503)
                    return Result.failure(AppEllesDomainErrors.WebServiceMaintenance())
                else if (response.code() == 500)
                    return Result.failure(AppEllesDomainErrors.WebServiceError())

                // For example, a 404 gives "Error creating user 404" followed by the server's
                // status message.
                return Result.failure(IOException("Error creating user ${response.code()} ${response.message()}"))
            }
        }
    }

    /**
     * The current language goes into the request as its locale; the response body is ignored and
     * only the status decides the result.
     */
    private suspend fun deleteAccountRequest(id: Int): Result<Unit> {
        val request = DeleteAccountRequest(
            locale = LocaleUtils.currentLanguage()
        )
        api.deleteAccount(id, request).let { response ->
            return if (response.isSuccessful)
                Result.success(Unit)
            else Result.failure(IOException("Error deleting the user ${response.code()} ${response.message()}"))
        }
    }

    private suspend fun deleteAccountPhotoRequest(media: MediaObject): Result<Unit> {
        api.deleteAccountPhoto(media.id).let { response ->
            return if (response.isSuccessful) Result.success(Unit)
            else Result.failure(IOException("Error deleting the account's photo ${response.code()} ${response.message()}"))
        }
    }

    /**
     * Splits on every colon and drops only trailing empty pieces, so "primary:DCIM/a.jpg" gives
     * ["primary", "DCIM/a.jpg"] and "image:" gives ["image"]. Callers read index 1, so the id must
     * have a non-empty part after the first colon.
     */
    private fun String.splitDocumentId(): Array<String> {
        return this.split(":".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
    }

    private suspend fun uploadPhotoRequest(fileUri: String): Result<MediaObject> {
        // Inside this block `this` is the Application, which is passed to DocumentsContract and
        // FileUtils and supplies contentResolver.
        with(context) {
            val uri: Uri? = Uri.parse(fileUri)
            var part: MultipartBody.Part? = null
            if (uri == null) {
                Logging.d("Cannot create MultipartBody.Part for empty uri")
            } else {
                var mediaType: String? = null
                // Resolve the local file path behind the uri
                val filePath = if (DocumentsContract.isDocumentUri(this, uri)) {
                    when (uri.authority) {
                        "com.android.externalstorage.documents" -> {
                            val split: Array<String> =
                                DocumentsContract.getDocumentId(uri).splitDocumentId()
                            val type = split[0]
                            // Only the primary volume is mapped, to external storage root plus the
                            // relative part, e.g. "primary:DCIM/a.jpg" becomes "<external
                            // storage>/DCIM/a.jpg". Other volumes give null.
                            if ("primary".equals(type, ignoreCase = true)) {
                                "${Environment.getExternalStorageDirectory()}/${split[1]}"
                            } else {
                                null
                            }
                        }
                        "com.android.providers.downloads.documents" -> FileUtils.getDataColumn(
                            this,
                            ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"),
                                java.lang.Long.valueOf(
                                    DocumentsContract.getDocumentId(
                                        uri
                                    )
                                )
                            ),
                            null,
                            null
                        )
                        "com.android.providers.media.documents" -> {
                            val sChildSplit: Array<String> =
                                DocumentsContract.getDocumentId(uri).splitDocumentId()
                            // The prefix before the colon picks the MediaStore collection, and the
                            // part after it is matched against _id, e.g. "image:42" queries the
                            // images collection for id 42.
                            val mediaUri: Uri? = when (sChildSplit[0]) {
                                "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                else -> null
                            }
                            FileUtils.getDataColumn(this, mediaUri, "_id=?", arrayOf(sChildSplit[1]))
                        }
                        else -> null
                    }
                } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                    // For this authority the last path segment itself is taken as the file path;
                    // any other content uri is queried for its data column with no selection.
                    when {
                        "com.google.android.apps.photos.content" == uri.authority ->
                            uri.lastPathSegment
                        else -> FileUtils.getDataColumn(this, uri, null, null)
                    }
                } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                    uri.path
                } else {
                    null
                }
                // A null or empty path leaves part null, which is reported below as InvalidPhoto
                // rather than as a network error.
                if (filePath.isNullOrEmpty()) {
                    Logging.d("Cannot create MultipartBody.Part for invalid uri: $uri")
                } else {
                    val file = File(filePath)
                    // A path pointing to no existing file also leaves part null and ends as
                    // InvalidPhoto.
                    if (file.exists()) {
                        try {
                            // The MIME type is tried in order: content resolver, then the
                            // extension of the uri path, then a fixed fallback. Lookup exceptions
                            // are swallowed so the next source is tried, e.g. a path ending in
                            // ".jpg" gives image/jpeg from MimeTypeMap.
                            mediaType = contentResolver.getType(uri)
                        } catch (e: Exception) {
                        }
                        if (mediaType == null) {
                            try {
                                val fileExt: String? = MimeTypeMap.getFileExtensionFromUrl(uri.path)
                                if (fileExt != null) {
                                    mediaType = MimeTypeMap.getSingleton()
                                        .getMimeTypeFromExtension(fileExt)
                                }
                            } catch (e: Exception) {
                            }
                        }
                        if (mediaType == null) {
                            mediaType = "multipart/formdata"
                        }
                        val okhttpMediaType = mediaType.toMediaType()
                        val body = file.asRequestBody(okhttpMediaType)
                        // The server receives the file under the form field "file", with the local
                        // file name as the part's file name.
                        part = MultipartBody.Part.createFormData("file", file.name, body)
                    }
                }
            }
            if (part == null) {
                return Result.failure(AppEllesDomainErrors.InvalidPhoto())
            }
            api.uploadPhoto(part).also { response ->
                if (response.isSuccessful && response.body() != null) {
                    return Result.success(response.body() as MediaObject)
                } else {
                    // Status 0, 400 or 422 are all reported as InvalidPhoto; other failures,
                    // including a 2xx with an empty body, become an IOException.
                    if (response.code() == 0 || response.code() == 400 || response.code() == 422)
                        return Result.failure(AppEllesDomainErrors.InvalidPhoto())
                }
                return Result.failure(
                    IOException("Error uploading the account's photo ${response.code()} ${response.message()}")
                )
            }
        }
    }

    private suspend fun changeEmailRequest(email: String): Result<User> {
        val request = UserEmailModificationRequest(email = email)
        api.changeEmail(request).let { response ->
            if (response.isSuccessful && response.body() != null) {
                // The stored refresh and access tokens are replaced by those in the response
                // before the user is returned.
                with(response.body() as ChangeEmailResponse) {
                    session.apiRefreshToken = refreshToken
                    session.apiToken = token
                    return Result.success(user)
                }
            } else {
                // Unlike account creation, the error body is checked for the email conflict code
                // whatever the status. Parse failures are logged and end in the generic
                // IOException.
                response.errorBody()?.let {
                    try {
                        val error = errorParser.fromJson(it.source())
                        error?.violations?.forEach { v ->
                            if (v.code == "23bd9dbf-6b9b-41cd-a99e-4844bcf3077f") {
                                return Result.failure(AppEllesDomainErrors.EmailAlreadyExists())
                            }
                        }
                    } catch (e: Exception) {
                        Logging.e(e)
                    }
                }
            }

            return Result.failure(IOException("Error changing the user's email address ${response.code()} ${response.message()}"))
        }
    }

    private suspend fun changePasswordRequest(
        id: Int,
        oldPassword: String,
        newPassword: String
    ): Result<Unit> {
        // Uses the same modifyUser endpoint as the profile update, but sends the old and new
        // passwords instead of profile fields; the response body is not read.
        val request = UserModificationRequest(
            id = id,
            language = LocaleUtils.currentLanguage(),
            oldPassword = oldPassword,
            password = newPassword
        )
        api.modifyUser(id, request).let { response ->
            if (response.isSuccessful) {
                return Result.success(Unit)
            } else {
                if (response.code() == 400) {
                    response.errorBody()?.let {
                        try {
                            val error = errorParser.fromJson(it.source())
                            // Here the top-level APIError code is compared, not the violations
                            // list; only a 400 is inspected.
                            if (error?.code == "4e7a9af8-5494-4aaa-9fb0-31170fd4be08")
                                return Result.failure(AppEllesDomainErrors.InvalidOldPassword())
                        } catch (e: Exception) {
                            Logging.e(e)
                        }
                    }
                }

                return Result.failure(IOException("Error changing user password ${response.code()} ${response.message()}"))
            }
        }
    }

    private suspend fun loginRequest(
        email: String,
        password: String,
        token: String
    ): Result<LoginUserResponse> {
        // The token argument goes into the device part of the login request, tagged with the fixed
        // os value "android".
        val deviceRequest = DeviceRequest(
            token = token,
            os = "android"
        )

        val loginReq = LoginRequest(
            email = email,
            password = password,
            device = deviceRequest
        )

        authApi.login(loginReq).also { response ->
            if (response.isSuccessful && response.body() != null) {
                with(response.body() as LoginResponse) {
                    // The device id, refresh token and access token from the response are all
                    // written to the shared preferences before the user is returned.
                    session.apiDeviceId = device.id
                    session.apiRefreshToken = refreshToken
                    // Inside with, a bare token would resolve to the function's token parameter,
                    // because parameters take precedence over receiver members; this.token reads
                    // the response field.
                    session.apiToken = this.token
                    return Result.success(user)
                }
            } else {
                // 401 means wrong email or password. 503 and 500 get their own domain errors, and
                // anything else becomes an IOException.
                if (response.code() == 401)
                    return Result.failure(AppEllesDomainErrors.InvalidCredentials())
                else if (response.code() == 503)
                    return Result.failure(AppEllesDomainErrors.WebServiceMaintenance())
                else if (response.code() == 500)
                    return Result.failure(AppEllesDomainErrors.WebServiceError())

                return Result.failure(IOException("Error login user ${response.code()} ${response.message()}"))
            }
        }
    }

    private suspend fun newPasswordRequest(email: String): Result<Unit> {
        val request = NewPasswordRequest(
            email = email,
            locale = LocaleUtils.currentLanguage()
        )
        // Success depends only on the status; the body is never read. Only 503 and 500 are mapped
        // to domain errors.
        authApi.requestNewPassword(request).let { response ->
            if (response.isSuccessful) return Result.success(Unit)
            else {
                if (response.code() == 503)
                    return Result.failure(AppEllesDomainErrors.WebServiceMaintenance())
                else if (response.code() == 500)
                    return Result.failure(AppEllesDomainErrors.WebServiceError())

                return Result.failure(IOException("Error requesting new password for the user ${response.code()} ${response.message()}"))
            }
        }
    }

    private suspend fun sendConfirmationEmailRequest(skipIfAlreadySent: Boolean): Result<Unit> {
        val request = SendConfirmationEmailRequest(
            locale = LocaleUtils.currentLanguage(),
            skipIfAlreadySent = skipIfAlreadySent
        )
        // skipIfAlreadySent is forwarded as is with the current language; any failure becomes an
        // IOException without reading the error body.
        api.sendConfirmationEmail(request).let { response ->
            return if (response.isSuccessful) Result.success(Unit)
            else Result.failure(IOException("Error requesting a confirmation email ${response.code()} ${response.message()}"))
        }
    }

    private suspend fun setTermsApprovalDateRequest(): Result<Unit> {
        // An empty Any() instance is passed as the request body; the result depends only on the
        // status.
        api.setTermsApprovalDate(Any()).let { response ->
            return if (response.isSuccessful) Result.success(Unit)
            else Result.failure(IOException("Error requesting to set the terms approval date ${response.code()} ${response.message()}"))
        }
    }

    private suspend fun getUserRequest(id: Int): Result<User> {
        // A 2xx with no body is treated as a failure and produces the IOException with that status
        // code.
        api.getUser(id).also { response ->
            if (response.isSuccessful && response.body() != null)
                return Result.success(response.body() as User)
            return Result.failure(IOException("Error while retrieving user data ${response.code()} ${response.message()}"))
        }
    }

    private suspend fun modifyAccountRequest(user: User): Result<User> {
        // Only these four fields are sent, so any other changes made to the User object are not
        // part of the request.
        val request = UserModificationRequest(
            displayName = user.displayName,
            id = user.id,
            language = LocaleUtils.currentLanguage(),
            sector = user.sector
        )
        api.modifyUser(user.id, request).also { response ->
            if (response.isSuccessful && response.body() != null)
                return Result.success(response.body() as User)

            // Failures are never parsed here, so validation errors from the server also arrive as
            // this generic IOException.
            return Result.failure(IOException("Error modifying user ${response.code()} ${response.message()}"))
        }
    }
}
