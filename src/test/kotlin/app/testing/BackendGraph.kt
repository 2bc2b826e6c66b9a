package app.testing

import android.app.Application
import analytics.AnalyticsEvents
import analytics.FirebaseAnalyticsEvents
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.alerts.AlertDeletionReminderCanceller
import app.angel.DaltaVoRepositoryImpl
import app.bookmarks.SharedPrefsBookmarksStore
import app.cleanup.BookmarksCleaner
import app.scheduling.SessionCleaner
import app.user.SessionState
import app.wristband2.SharedPrefsWristbandStore
import beacon.SharedPrefsBeaconAddressStore
import app.auth.RefreshTokenApi
import app.auth.TokenRefreshAuthenticator
import app.auth2.AuthHeaderInterceptor
import app.auth2.AuthSession
import app.elles.cache.OfflineCacheInterceptor
import app.elles.cache.ShortCacheInterceptor
import app.network.ApiSettings
import app.network.HttpClientFactory
import app.network.RetrofitFactory
import app.network.authenticated.AuthenticatedRetrofitService
import app.preferences.AppPreferencesImpl
import app.sector.SectorServiceRemote
import app.sectors.UpdateSelectedSectorUseCaseImpl
import app.security.EncryptedPreferencesFactory
import app.storage.UsersRepository
import app.user.UserServiceRemote
import auth.AuthApi
import backend.BackendServer
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.moshi.Moshi
import daltavo.DaltaVoServiceRemote
import fr.sytabex.appelles.core.model.users.User
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import data.sectors.SectorsRepository
import fr.sytabex.appelles.core.model.moshi.DaltaVoStatusTypeAdapter
import fr.sytabex.appelles.core.model.moshi.NotificationTypeTypeAdapter
import fr.sytabex.appelles.core.model.moshi.UserRoleTypeAdapter
import okhttp3.Cache
import java.io.File

/**
 * Test helper: the backend part's objects built the way AppComponent2 builds them, against a
 * running backend replacement that the base URL setting points at. Names follow AppComponent2.
 */
class BackendGraph(val application: Application) {
    val backend: BackendServer = BackendServer().start()

    init {
        System.setProperty(ApiSettings.PROPERTY, backend.baseUrl)
        FakeAndroidKeyStore.install()
    }

    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .add(DaltaVoStatusTypeAdapter())
        .add(NotificationTypeTypeAdapter())
        .add(UserRoleTypeAdapter())
        .build()

    val encryptedSharedPreferences = EncryptedPreferencesFactory(application, application.packageName).create()

    val session = AppPreferencesImpl(encryptedSharedPreferences, moshi)

    /** The default preferences file, where the bookmarks live. */
    val sharedPreferences = application.getSharedPreferences(application.packageName + "_preferences", 0)

    /** The application initialises WorkManager as its Configuration.Provider; here it is done once per run. */
    fun createPreferencesClient(): WorkManagerImpl = runCatching { WorkManagerImpl.getInstance(application) }
        .getOrElse {
            WorkManager.initialize(application, Configuration.Builder().build())
            WorkManagerImpl.getInstance(application)
        }

    private val httpCache = Cache(File(application.cacheDir, "http-cache"), 10L * 1024 * 1024)

    fun createRetrofitBuilder() = HttpClientFactory().apply {
        cache = httpCache
        headerInterceptor = AuthHeaderInterceptor(AuthSession(session))
        offlineCacheInterceptor = OfflineCacheInterceptor(application)
        shortCacheInterceptor = ShortCacheInterceptor()
    }

    /** Stands for the application's ReLoginListener: counts the refresh failures it is told of. */
    var refreshFailures = 0

    val authenticatedRetrofitService: AuthenticatedRetrofitService = run {
        val refreshTokenApi = RetrofitFactory.create(ApiSettings.baseUrl, moshi, createRetrofitBuilder().build())
            .create(RefreshTokenApi::class.java)
        val listener = object : TokenRefreshAuthenticator.ReLoginListener {
            override fun onRefreshTokenFailed() {
                refreshFailures++
            }
        }
        val httpClientFactory = createRetrofitBuilder()
        httpClientFactory.authenticator = TokenRefreshAuthenticator(listener, refreshTokenApi, session)
        RetrofitFactory.create(ApiSettings.baseUrl, moshi, httpClientFactory.build())
            .create(AuthenticatedRetrofitService::class.java)
    }

    val unauthenticatedRetrofitService: AuthApi =
        RetrofitFactory.create(ApiSettings.baseUrl, moshi, createRetrofitBuilder().build())
            .create(AuthApi::class.java)

    val userService = UserServiceRemote(
        authenticatedRetrofitService, application, AuthSession(session), moshi, session, unauthenticatedRetrofitService
    )

    fun createRequestTimeService() = UsersRepository(session, userService)

    fun createSectorsService() =
        SectorsRepository(SectorServiceRemote(authenticatedRetrofitService), session, createRequestTimeService())

    fun createBookmarksUseCase() = SessionCleaner(
        SharedPrefsBeaconAddressStore(encryptedSharedPreferences),
        BookmarksCleaner().apply { bookmarksStore = SharedPrefsBookmarksStore(sharedPreferences) },
        AlertDeletionReminderCanceller(SessionState(session, createPreferencesClient()), createPreferencesClient()),
        createRequestTimeService(),
        SharedPrefsWristbandStore(encryptedSharedPreferences, moshi),
    )

    val analyticsService: AnalyticsEvents = FirebaseAnalyticsEvents(FirebaseAnalytics.getInstance(application))

    fun createSectorsRepository() = UpdateSelectedSectorUseCaseImpl(analyticsService, createSectorsService())

    fun createAccountRepository() = DaltaVoRepositoryImpl(
        DaltaVoServiceRemote(analyticsService, authenticatedRetrofitService, moshi), createRequestTimeService()
    )

    /** Creates the account on the backend. */
    suspend fun signUp(email: String, password: String = PASSWORD) =
        userService.authenticate(email, password).getOrThrow()

    /** What a login leaves behind: the session's tokens and the saved user (see LoginUseCaseImpl.apiLogin). */
    suspend fun logIn(email: String, password: String = PASSWORD): User {
        val id = userService.login(email, password, "").getOrThrow().id
        return userService.getUser(id).getOrThrow().also { createRequestTimeService().saveUserLocally(it) }
    }

    fun stop() = backend.stop()
}
