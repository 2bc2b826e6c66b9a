/*
 * Keeps the app's settings in one private SharedPreferences file and exposes nearly every setting
 * as a pair of static, same-named methods: a no-argument getter and a one-argument setter. Each
 * accessor goes through the typed read and write helpers at the end of the class, which open the
 * file through VeldaLiaAppContext on every call and commit each write synchronously. Reads fall
 * back to the given default when no context is set, while writes need the context to exist. Some
 * values are stored as text and parsed on each read, map coordinates are stored as long bit
 * patterns, and alert rule grants are stored as one JSON list. Setting the app or device model
 * also calls AppConfiguration.refreshAppConfiguration.
 */
package com.veldalia.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldalia.sostriggermgr.TriggerMode;
import com.veldalia.utils.AppModelEnum;
import com.veldalia.utils.DeviceModelEnum;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaJson;
import com.veldalia.utils.VeldaLiaSoundPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every member is static and the class holds no fields of its own, so the preferences file is the
 * only shared state, and a write by one caller is seen by every later read from any other caller.
 */
public class VeldaLiaSettingsProxy {
    /**
     * Name of the preferences file that every helper opens. With a different name the app would
     * read a file without its stored values, and each getter would return its default.
     */
    public static final String SETTINGS_NAME = "VeldaLiaSettings";
    /**
     * The key texts are what is stored on disk. Changing the text of a key leaves its old value
     * unreachable, and the getter then returns its default.
     */
    public static final String AUDIO_LEVEL = "audio_level";
    public static final String MAP_LATITUDE = "mapLatitude";
    public static final String MAP_LONGITUDE = "mapLongitude";
    public static final String MAP_ZOOM_LEVEL = "mapZoomLevel";
    public static final String RINGTONE_ENABLED = "notificationSoundEnabled";
    public static final String RINGTONE = "ringtone";

    // Preference keys
    private static final String ACCESS_TOKEN="accessToken";
    private static final String APP_MODEL = "appModelSetting";
    private static final String AUDIO_BOOST_MULTIPLIER = "audio_boost_multiplier";
    private static final String AUTO_LOGIN="user_autologin";
    private static final String AUDIO_CODEC_BITRATE_LEVEL="codec_bitrate";
    private static final String COMPRESSION_IMAGE_QUALITY_LEVEL = "compressionImageQualityLevel";
    private static final String CRISIS_OBSERVER_USER = "crisis_observer_user";
    private static final String DID_USER_SET_NOTIFICATION_SERVICE = "didUserSetNotificationService";
    private static final String DEVICE_MODEL = "deviceModelSetting";
    private static final String FIREBASE_TOKEN="firebasetoken";
    private static final String FORCE_ONLINE_MODE="forceOnlineMode";
    private static final String GOOGLE_MAPS_API_KEY="googleAPIKey";
    private static final String IS_PROTECTION_EXPIRATION_ACTIVE = "IsProtectionExpirationActive";
    private static final String IS_ROGER_BEEP_ENABLED = "is_roger_beep_enabled";
    private static final String LAST_MIGRATION_VERSION = "lastMigrationVersion";
    private static final String LAST_PARADE_ALERT_EVENT_DATE_TIME = "lastParadeAlertEventDateTime";
    private static final String LAST_PARADE_EVENT_DATE_TIME = "lastParadeEventDateTime";
    private static final String MAP_TILE_PROVIDER="map_tile_provider";
    private static final String MAX_HEART_RATE_VALUE = "max_heart_rate_value";
    private static final String MIN_HEART_RATE_VALUE = "min_heart_rate_value";
    /**
     * Stored as text and not as a float: setMotionDetectorLimit writes Double.toString output, and
     * motionDetectorLimit parses it back.
     */
    private static final String MOTION_DETECTOR_LIMIT = "motionDetectorLimit2";
    private static final String NETWORK_LOSS_TRACKING_SERVICE = "network_loss_tracking";
    private static final String NOTIFICATION_SERVICE = "notificationService";
    private static final String NUMBER_IMAGE_PER_SECONDS ="numberImagePerSeconds";
    private static final String PANIC_BUTTON_ADDRESS ="panicButtonAdress";
    private static final String PARADE_IDENTIFIER = "paradeIdentifier";
    private static final String PARTNER_ID = "partnerId";
    private static final String PASSWORD_VALIDITY_DATETIME = "passwordValidityDateTime";
    private static final String PREVIOUS_USER_LOGIN = "previous_login";
    private static final String PRIMARY_COMMUNITY_ID = "primaryCommunityId";
    private static final String PRIVATE_LIFE_AUTHORIZED = "privateLifeAuthorized";
    private static final String PRIVATE_LIFE_ON = "privateLifeOn";
    private static final String RX_AUDIO_STREAM="rx_audioStream";
    private static final String SERVER_ADDRESS = "server_adress_2";
    private static final String SERVER_DB_ID = "server_db_id";
    private static final String SERVER_NAME = "server_name";
    private static final String SERVER_PORT = "server_port";
    private static final String SIMPLIFIED_USER = "simplified_user";
    private static final String SOS_EXERCISE_INFO_SEEN = "sosExerciseInfoSeen";
    private static final String SOS_IN_PROGRESS = "sosInProgress";
    private static final String TLM_TRANSMISSION_DELAY="tlm_transmission_delay";
    private static final String TOKEN_VALIDITY_DATETIME = "tokenValidityDateTime";
    private static final String USER_DISPLAY_NAME = "userDisplayName";
    private static final String USER_ID = "userId";
    private static final String USER_CHANGE_INC = "userChangeInc";
    private static final String USER_LOGIN = "last_succ_login";
    private static final String VIBRATION_DURATION="vibrationDuration";
    private static final String VOICE_PLAYER_CHANGE_AUDIO_MANAGER_MODE = "voice_player_change_audio_manager_mode";
    private static final String UNIQUE_ID = "uniqueId";

    // auto mode related settings
    private static final String USER_DID_GO_ON_OR_OFF = "userDidGoONOrOFF";
    /**
     * Holds text whose default is "[]". The class only stores it and never parses it.
     */
    private static final String ACTIVATED_TRIGGER_MODES = "activatedTriggerModes";
    private static final String AUTO_MODE_SLOTS = "autoModeSlots";
    private static final String USER_DID_EDIT_AUTO_MODE_SLOTS = "userDidEditAutoModeSlots";
    private static final String GRANTED_ALERT_RULES = "granted_alert_rules";
    private static final String MAX_NUMBER_OF_FULLY_REGISTERED_ALERTS = "maxNumberOfFullyRegisteredAlerts";


    // Trigger mode
    // trigger mode option scheduled alert
    private static final String TRIGGER_MODE_SCHEDULED_ALERT_CONFIG = "sostriggermode_scheduledalertconfig";
    // shoe fall
    private static final String TRIGGER_MODE_DO_NOT_SHOW_AGAIN_SHOE_FALL_TUTORIAL = "TRIGGER_MODE_DO_NOT_SHOW_AGAIN_SHOE_FALL_TUTORIAL";
    // battery alert
    private static final String TRIGGER_MODE_DO_NOT_SHOW_AGAIN_BATTERY_ALERT = "sostriggermodes_donotshowagain_";
    // permissions
    private static final String BATTERY_OPTIMIZATION_PERMISSION_ASKED = "battery_optimization_permission_asked";
    /**
     * Each key below is read with readBooleanPref, defaults to false and is written only by its
     * own setter.
     */
    private static final String BLUETOOTH_PERMISSION_ASKED = "bluetooth_permission_asked";
    private static final String LOCATION_PERMISSION_ASKED = "location_permission_asked";
    private static final String NOTIFICATION_PERMISSION_ASKED = "notification_permission_asked";
    private static final String PHONE_PERMISSION_ASKED = "phone_permission_asked";
    private static final String PLAY_SERVICES_LOCATION_PERMISSION_ASKED = "play_services_permission_asked";
    private static final String RECORD_AUDIO_PERMISSION_ASKED = "record_audio_permission_asked";
    private static final String SMS_PERMISSION_ASKED = "sms_permission_asked";



    /*************************************************
     *********** Retrieve & change settings **********
     *************************************************
     */

    public static String uniqueId() {
        // On the first call the key is absent, so the read returns "". A random UUID is then
        // generated and stored, and later calls return that same id. A stored empty string counts
        // as absent and is replaced.
        String id = VeldaLiaSettingsProxy.readStringPref(UNIQUE_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            uniqueId(id);
        }
        return id;
    }
    /**
     * Overwrites the id as given. Storing "" makes the next uniqueId() call generate and store a
     * new one.
     */
    public static void uniqueId(String id) {
        writeStringPref(UNIQUE_ID, id);
    }

    public static String accessToken() {
        return VeldaLiaSettingsProxy.readStringPref(ACCESS_TOKEN,"");
    }
    public static void accessToken(String accessToken) {
        VeldaLiaSettingsProxy.writeStringPref(ACCESS_TOKEN,accessToken);
    }

    public static AppModelEnum appModel() {
        // The model is stored as the decimal text of its enum value and parsed on each read. Text
        // that is not a plain integer makes Integer.parseInt throw NumberFormatException. The
        // default is the VELDALIA value.
        return AppModelEnum.fromValue(
                Integer.parseInt(
                        VeldaLiaSettingsProxy.readStringPref(
                                APP_MODEL,
                                String.valueOf(AppModelEnum.VELDALIA.getValue())
                        )
                )
        );
    }
    /**
     * The enum is stored as the decimal text of its value. commit is synchronous, so the new value
     * is already on disk when AppConfiguration.refreshAppConfiguration runs.
     */
    public static void appModel(AppModelEnum appModel) {
        VeldaLiaSettingsProxy.writeStringPref(APP_MODEL, String.valueOf(appModel.getValue()));
        AppConfiguration.refreshAppConfiguration();
    }

    /**
     * Stored with putFloat. Returns 1.0f until a value has been written.
     */
    public static float audioBoostMultiplier() {
        return VeldaLiaSettingsProxy.readFloatPref(AUDIO_BOOST_MULTIPLIER, 1.0f);
    }
    public static void audioBoostMultiplier(float audioBoostMultipler) {
        VeldaLiaSettingsProxy.writeFloatPref(AUDIO_BOOST_MULTIPLIER, audioBoostMultipler);
    }

    /**
     * readIntegerPref returns an int that is boxed here, so the result is never null. The default
     * is 100.
     */
    public static Integer audioLevel() {
        return VeldaLiaSettingsProxy.readIntegerPref(AUDIO_LEVEL, 100);
    }
    /**
     * Unboxing a null argument for writeIntegerPref throws NullPointerException before anything is
     * written.
     */
    public static void audioLevel(Integer audioLevel) {
        VeldaLiaSettingsProxy.writeIntegerPref(AUDIO_LEVEL, audioLevel);
    }

    public static Integer audioRingtone() {
        // The default is the id of VeldaLiaSoundPlayer.Ringtone.DEFAULT_WARY_ME, so it follows any
        // change to that id until a ringtone is stored.
        return VeldaLiaSettingsProxy.readIntegerPref(RINGTONE, VeldaLiaSoundPlayer.Ringtone.DEFAULT_WARY_ME.getRingtoneId());
    }
    public static void audioRingtone(Integer ringtone) {
        VeldaLiaSettingsProxy.writeIntegerPref(RINGTONE, ringtone);
    }

    public static boolean autoLogin() {
        // Boolean.TRUE is unboxed for readBooleanPref, so auto login reads as on until it is
        // turned off.
        return VeldaLiaSettingsProxy.readBooleanPref(AUTO_LOGIN, Boolean.TRUE);
    }

    public static void autoLogin(boolean autoLogin) {
        VeldaLiaSettingsProxy.writeBooleanPref(AUTO_LOGIN, autoLogin);
    }

    public static int codecBitrateLevel() {
        // The stored text is parsed without trim, unlike compressionImageQualityLevel. Leading or
        // trailing spaces or non-digit text make Integer.parseInt throw NumberFormatException. The
        // default "10000" parses to 10000.
        return Integer.parseInt(
                VeldaLiaSettingsProxy.readStringPref(AUDIO_CODEC_BITRATE_LEVEL,"10000"));
    }

    public static int compressionImageQualityLevel() {
        // The stored text is trimmed before parsing, so " 20 " gives 20. Text that is not an
        // integer throws NumberFormatException.
        return Integer.parseInt(
                VeldaLiaSettingsProxy.readStringPref(COMPRESSION_IMAGE_QUALITY_LEVEL, "20").trim());
    }

    public static boolean crisisObserverUser() {
        return VeldaLiaSettingsProxy.readBooleanPref(CRISIS_OBSERVER_USER, false);
    }

    public static void crisisObserverUser(boolean crisisObserverUser) {
        VeldaLiaSettingsProxy.writeBooleanPref(CRISIS_OBSERVER_USER, crisisObserverUser);
    }

    /**
     * Defaults to false, so a service choice reads as not yet made until the setter records one.
     */
    public static boolean didUserSetNotificationService() {return VeldaLiaSettingsProxy.readBooleanPref(DID_USER_SET_NOTIFICATION_SERVICE, false);}

    public static void didUserSetNotificationService(boolean didUserSetNotificationService) {
        VeldaLiaSettingsProxy.writeBooleanPref(DID_USER_SET_NOTIFICATION_SERVICE, didUserSetNotificationService);
    }

    public static int deviceModel() {
        // Returns the raw int and not a DeviceModelEnum. The default is the value of
        // DEVICE_MODEL_MOBILE turned into text, so the default and stored values go through the
        // same parseInt.
        return Integer.parseInt(
                VeldaLiaSettingsProxy.readStringPref(
                        DEVICE_MODEL, String.valueOf(DeviceModelEnum.DEVICE_MODEL_MOBILE.getValue())
                )
        );
    }
    public static void deviceModel(int deviceModelValue) {
        // Writes the int as decimal text, for example 3 as "3", which is the format deviceModel()
        // parses. The configuration refresh follows the committed write, as it does in appModel.
        VeldaLiaSettingsProxy.writeStringPref(DEVICE_MODEL, String.valueOf(deviceModelValue));
        AppConfiguration.refreshAppConfiguration();
    }

    public static String firebaseToken() {
        return VeldaLiaSettingsProxy.readStringPref(FIREBASE_TOKEN,"");
    }
    public static void firebaseToken(String firebaseToken) {
        VeldaLiaSettingsProxy.writeStringPref(FIREBASE_TOKEN,firebaseToken);
    }

    public static boolean forceOnlineMode() {
        // Defaults to true. getProtectionStatus reads this first, so with the defaults the status
        // is ON and not AUTO.
        return VeldaLiaSettingsProxy.readBooleanPref(FORCE_ONLINE_MODE, Boolean.TRUE);
    }
    public static void forceOnlineMode(boolean doForceOnlineMode) {
        VeldaLiaSettingsProxy.writeBooleanPref(FORCE_ONLINE_MODE, doForceOnlineMode);
    }

    public static String googleMapsApiKey() {
        return VeldaLiaSettingsProxy.readStringPref(GOOGLE_MAPS_API_KEY,"");
    }
    public static void googleMapsApiKey(String googleMapsApiKey) {
        VeldaLiaSettingsProxy.writeStringPref(GOOGLE_MAPS_API_KEY,googleMapsApiKey);
    }

    public static boolean isProtectionExpirationActive() {
        // Defaults to false until the setter stores a value.
        return VeldaLiaSettingsProxy.readBooleanPref(IS_PROTECTION_EXPIRATION_ACTIVE, false);
    }
    public static void isProtectionExpirationActive(boolean isProtectionExpirationActive) {
        VeldaLiaSettingsProxy.writeBooleanPref(IS_PROTECTION_EXPIRATION_ACTIVE,
                isProtectionExpirationActive);
    }

    public static boolean isRogerBeepEnabled() {
        // The roger beep reads as enabled until it is stored as false.
        return VeldaLiaSettingsProxy.readBooleanPref(IS_ROGER_BEEP_ENABLED, true);
    }

    public static void isRogerBeepEnabled(boolean isRogerBeepEnabled) {
        VeldaLiaSettingsProxy
                .writeBooleanPref(IS_ROGER_BEEP_ENABLED, isRogerBeepEnabled);
    }

    public static boolean isBatteryOptimizationPermissionAsked() {
        // The permission "asked" getters all default to false, so on a fresh preferences file
        // every permission reads as not yet asked. The setters store whatever boolean they are
        // given, so a flag can also be cleared.
        return VeldaLiaSettingsProxy.readBooleanPref(BATTERY_OPTIMIZATION_PERMISSION_ASKED,
                false);
    }

    public static void setBatteryOptimizationPermissionAsked(boolean permissionAsked) {
        VeldaLiaSettingsProxy.writeBooleanPref(BATTERY_OPTIMIZATION_PERMISSION_ASKED,
                permissionAsked);
    }

    public static boolean isBluetoothPermissionAsked() {
        return VeldaLiaSettingsProxy.readBooleanPref(BLUETOOTH_PERMISSION_ASKED,
                false);
    }

    public static void setBluetoothPermissionAsked(boolean permissionAsked) {
        VeldaLiaSettingsProxy.writeBooleanPref(BLUETOOTH_PERMISSION_ASKED,
                permissionAsked);
    }

    public static boolean isLocationPermissionAsked() {
        return VeldaLiaSettingsProxy.readBooleanPref(LOCATION_PERMISSION_ASKED,
                false);
    }

    public static void setLocationPermissionAsked(boolean permissionAsked) {
        VeldaLiaSettingsProxy.writeBooleanPref(LOCATION_PERMISSION_ASKED,
                permissionAsked);
    }

    public static boolean isPhonePermissionAsked() {
        return VeldaLiaSettingsProxy.readBooleanPref(PHONE_PERMISSION_ASKED,
                false);
    }

    public static void setPhonePermissionAsked(boolean permissionAsked) {
        VeldaLiaSettingsProxy.writeBooleanPref(PHONE_PERMISSION_ASKED,
                permissionAsked);
    }

    public static boolean isPlayServicesLocationPermissionAsked() {
        return VeldaLiaSettingsProxy.readBooleanPref(PLAY_SERVICES_LOCATION_PERMISSION_ASKED,
                false);
    }

    public static void setPlayServicesLocationPermissionAsked(boolean permissionAsked) {
        VeldaLiaSettingsProxy.writeBooleanPref(PLAY_SERVICES_LOCATION_PERMISSION_ASKED,
                permissionAsked);
    }

    public static boolean isRecordAudioPermissionAsked() {
        return VeldaLiaSettingsProxy.readBooleanPref(RECORD_AUDIO_PERMISSION_ASKED,
                false);
    }

    public static void setRecordAudioPermissionAsked(boolean permissionAsked) {
        VeldaLiaSettingsProxy.writeBooleanPref(RECORD_AUDIO_PERMISSION_ASKED,
                permissionAsked);
    }

    public static boolean isSMSPermissionAsked() {
        return VeldaLiaSettingsProxy.readBooleanPref(SMS_PERMISSION_ASKED,
                false);
    }

    public static void setSMSPermissionAsked(boolean permissionAsked) {
        VeldaLiaSettingsProxy.writeBooleanPref(SMS_PERMISSION_ASKED,
                permissionAsked);
    }

    public static boolean isNotificationPermissionAsked() {
        return VeldaLiaSettingsProxy.readBooleanPref(NOTIFICATION_PERMISSION_ASKED,
                false);
    }

    public static void setNotificationPermissionAsked(boolean permissionAsked) {
        VeldaLiaSettingsProxy.writeBooleanPref(NOTIFICATION_PERMISSION_ASKED,
                permissionAsked);
    }

    public static int lastMigrationVersion() {
        // Returns 0 when no migration version has been stored. The value is kept with putInt, so
        // it must stay within int range.
        return VeldaLiaSettingsProxy.readIntegerPref(LAST_MIGRATION_VERSION, 0);
    }

    public static void setLastMigrationVersion(int lastMigrationVersion) {
        VeldaLiaSettingsProxy.writeIntegerPref(LAST_MIGRATION_VERSION, lastMigrationVersion);
    }

    public static long lastParadeAlertEventDateTime() {
        // Stored with putLong. Returns 0 when nothing has been stored. The 0L default is boxed to
        // fit the Long parameter of readLongPref.
        return VeldaLiaSettingsProxy.readLongPref(LAST_PARADE_ALERT_EVENT_DATE_TIME, 0L);
    }

    public static void lastParadeAlertEventDateTime(long lastParadeAlertEventDateTime) {
        VeldaLiaSettingsProxy.writeLongPref(LAST_PARADE_ALERT_EVENT_DATE_TIME, lastParadeAlertEventDateTime);
    }

    public static long lastParadeEventDateTime() {
        // Same storage and zero default as the parade alert time, under a separate key.
        return VeldaLiaSettingsProxy.readLongPref(LAST_PARADE_EVENT_DATE_TIME, 0L);
    }

    public static void lastParadeEventDateTime(long lastParadeEventDateTime) {
        VeldaLiaSettingsProxy.writeLongPref(LAST_PARADE_EVENT_DATE_TIME, lastParadeEventDateTime);
    }

    // map coordinates are stored as the raw bits of the double value
    public static Double mapLatitude() {
        // The default 47.0 is also turned into bits, so stored and default values take the same
        // path. longBitsToDouble reverses doubleToLongBits exactly, so a stored latitude comes
        // back as the identical double with no rounding.
        return Double.longBitsToDouble(VeldaLiaSettingsProxy.readLongPref(MAP_LATITUDE, Double.doubleToLongBits(47.0)));
    }
    public static void mapLatitude(Double latitude) {
        // Double.doubleToLongBits takes a primitive, so a null latitude throws
        // NullPointerException on unboxing.
        VeldaLiaSettingsProxy.writeLongPref(MAP_LATITUDE, Double.doubleToLongBits(latitude));
    }

    public static Double mapLongitude() {
        // Same bit-pattern storage as latitude, with a default of 2.5.
        return Double.longBitsToDouble(VeldaLiaSettingsProxy.readLongPref(MAP_LONGITUDE, Double.doubleToLongBits(2.5)));
    }
    public static void mapLongitude(Double longitude) {
        VeldaLiaSettingsProxy.writeLongPref(MAP_LONGITUDE, Double.doubleToLongBits(longitude));
    }

    public static int mapZoomLevel() {
        // Plain int storage with a default of 6.
        return VeldaLiaSettingsProxy.readIntegerPref(MAP_ZOOM_LEVEL, 6);
    }
    public static void mapZoomLevel(int zoomLevel) {
        VeldaLiaSettingsProxy.writeIntegerPref(MAP_ZOOM_LEVEL, zoomLevel);
    }

    public static String mapTileProvider() {
        // Returns "" until a tile provider has been stored.
        return VeldaLiaSettingsProxy.readStringPref(MAP_TILE_PROVIDER,"");
    }
    public static void mapTileProvider(String tileProvider) {
        VeldaLiaSettingsProxy.writeStringPref(MAP_TILE_PROVIDER,tileProvider);
    }

    public static int getMaxHeartRateValue() {
        // The maximum and minimum heart rates are separate int keys with defaults of 160 and 45.
        // Each setter writes only its own key.
        return VeldaLiaSettingsProxy.readIntegerPref(MAX_HEART_RATE_VALUE, 160);
    }

    public static void setMaxHeartRateValue(int value) {
        VeldaLiaSettingsProxy.writeIntegerPref(MAX_HEART_RATE_VALUE, value);
    }

    public static int getMinHeartRateValue() {
        return VeldaLiaSettingsProxy.readIntegerPref(MIN_HEART_RATE_VALUE, 45);
    }

    public static void setMinHeartRateValue(int value) {
        VeldaLiaSettingsProxy.writeIntegerPref(MIN_HEART_RATE_VALUE, value);
    }

    public static double motionDetectorLimit() {
        // Parsed on each read. The default "0.06" gives 0.06, and a value written by the setter,
        // such as 0.1 stored as "0.1", reads back as the same double. Text that is not a number
        // throws NumberFormatException.
        return Double.parseDouble(VeldaLiaSettingsProxy.readStringPref(MOTION_DETECTOR_LIMIT ,"0.06"));
    }
    public static void setMotionDetectorLimit(Double motionDetectorLimit) {
        // Double.toString takes a primitive here, so a null argument throws NullPointerException
        // before the write.
        VeldaLiaSettingsProxy.writeStringPref(MOTION_DETECTOR_LIMIT, Double.toString(motionDetectorLimit));
    }

    public static boolean networkLossTracking() {
        // Defaults to false until enabled.
        return VeldaLiaSettingsProxy.readBooleanPref(NETWORK_LOSS_TRACKING_SERVICE, false);
    }

    public static void networkLossTracking(boolean useNetworkLossTracking) {
        VeldaLiaSettingsProxy.writeBooleanPref(NETWORK_LOSS_TRACKING_SERVICE, useNetworkLossTracking);
    }

    public static boolean notificationServiceOn() {return VeldaLiaSettingsProxy.readBooleanPref(NOTIFICATION_SERVICE, false);}

    public static void notificationServiceOn(boolean notificationServiceOn) {
        VeldaLiaSettingsProxy.writeBooleanPref(NOTIFICATION_SERVICE, notificationServiceOn);
    }

    public static boolean notificationSoundEnabled() {
        // Uses the public RINGTONE_ENABLED key, whose stored text is "notificationSoundEnabled".
        // The default is true.
        return VeldaLiaSettingsProxy.readBooleanPref(RINGTONE_ENABLED, true);
    }

    public static void notificationSoundEnabled(boolean notificationSoundEnabled) {
        VeldaLiaSettingsProxy.writeBooleanPref(RINGTONE_ENABLED, notificationSoundEnabled);
    }

    public static int numberImagePerSeconds() {
        // Stored as text and parsed without trim. The default "3" gives 3.
        return Integer.parseInt(VeldaLiaSettingsProxy.readStringPref(NUMBER_IMAGE_PER_SECONDS,"3"));
    }

    public static String panicButtonAddress() {return VeldaLiaSettingsProxy.readStringPref(PANIC_BUTTON_ADDRESS, "");}

    public static void panicButtonAddress(String panicButtonAddress) {
        VeldaLiaSettingsProxy.writeStringPref(PANIC_BUTTON_ADDRESS, panicButtonAddress);
    }

    public static String paradeIdentifier() {
        return VeldaLiaSettingsProxy.readStringPref(PARADE_IDENTIFIER, "");
    }

    public static void paradeIdentifier(String paradeIdentifier) {
        VeldaLiaSettingsProxy.writeStringPref(PARADE_IDENTIFIER, paradeIdentifier);
    }

    /**
     * Returns 0 when no partner id has been stored.
     */
    public static int partnerId() {return VeldaLiaSettingsProxy.readIntegerPref(PARTNER_ID, 0); }

    public static void partnerId(int partnerId) {VeldaLiaSettingsProxy.writeIntegerPref(PARTNER_ID, partnerId);}

    public static Long passwordValidityDateTime() {
        // The long from readLongPref is boxed into the Long result, so it is never null. It is 0
        // when unset.
        return VeldaLiaSettingsProxy.readLongPref(PASSWORD_VALIDITY_DATETIME, 0L);
    }
    public static void passwordValidityDateTime(Long passwordValidityDateTime) {
        // writeLongPref unboxes the value for putLong, so a null argument throws
        // NullPointerException.
        VeldaLiaSettingsProxy.writeLongPref(PASSWORD_VALIDITY_DATETIME, passwordValidityDateTime);
    }

    public static String previousLogin() {
        return VeldaLiaSettingsProxy.readStringPref(PREVIOUS_USER_LOGIN, "");
    }
    public static void previousLogin(String login) {VeldaLiaSettingsProxy.writeStringPref(PREVIOUS_USER_LOGIN, login); }


    /**
     * Returns 0 when no primary community id has been stored.
     */
    public static int primaryCommunityId() {return VeldaLiaSettingsProxy.readIntegerPref(PRIMARY_COMMUNITY_ID, 0);}

    public static void primaryCommunityId(int primaryCommunityId) {VeldaLiaSettingsProxy.writeIntegerPref(PRIMARY_COMMUNITY_ID, primaryCommunityId); }

    public static boolean privateLifeAuthorized() {
        // Defaults to true, while privateLifeOn defaults to false.
        return VeldaLiaSettingsProxy.readBooleanPref(PRIVATE_LIFE_AUTHORIZED, Boolean.TRUE);
    }
    public static void privateLifeAuthorized(boolean privateLifeAuthorized) {
        VeldaLiaSettingsProxy.writeBooleanPref(PRIVATE_LIFE_AUTHORIZED, privateLifeAuthorized);
    }

    public static boolean privateLifeOn() {
        return VeldaLiaSettingsProxy.readBooleanPref(PRIVATE_LIFE_ON, Boolean.FALSE);
    }
    /**
     * getProtectionStatus reads this value only when forceOnlineMode is true.
     */
    public static void privateLifeOn(boolean do_go_ON_OFF) {VeldaLiaSettingsProxy.writeBooleanPref(PRIVATE_LIFE_ON, do_go_ON_OFF); }

    public static int rxAudioStream() {
        // Stored as text and parsed without trim. The default "2" gives 2.
        return Integer.parseInt(VeldaLiaSettingsProxy.readStringPref(RX_AUDIO_STREAM,"2"));
    }

    public static String serverAddress() {
        // Falls back to getDefaultServerAddress when nothing is stored. The stored or default text
        // is trimmed, so " host " is returned as "host".
        return VeldaLiaSettingsProxy.readStringPref(SERVER_ADDRESS,getDefaultServerAddress()).trim();
    }
    public static void serverAddress(String server_address) {
        // Writes the same text under SERVER_ADDRESS and under the literal key "server_plateform".
        // Only SERVER_ADDRESS is read in this class. The address is stored untrimmed, and trimming
        // happens on each read.
        VeldaLiaSettingsProxy.writeStringPref(SERVER_ADDRESS,server_address);
        VeldaLiaSettingsProxy.writeStringPref("server_plateform", server_address);
    }

    public static int serverDBId() {
        // Returns 0 when no server id has been stored.
        return VeldaLiaSettingsProxy.readIntegerPref(SERVER_DB_ID, 0);
    }
    public static void serverDBId(int serverDBId) {
        VeldaLiaSettingsProxy.writeIntegerPref(SERVER_DB_ID, serverDBId);
    }

    public static String serverName() {
        return VeldaLiaSettingsProxy.readStringPref(SERVER_NAME, "");
    }
    public static void serverName(String serverName) {
        VeldaLiaSettingsProxy.writeStringPref(SERVER_NAME, serverName);
    }

    public static int serverPort() {
        // The default is the text from getDefaultServerPort. The value is trimmed and then parsed,
        // so " 443 " gives 443. Text that is not a number throws NumberFormatException here and
        // not in the setter.
        return Integer.parseInt(VeldaLiaSettingsProxy.readStringPref(SERVER_PORT, getDefaultServerPort()).trim());
    }
    public static void serverPort(String port) {
        // Stored exactly as given. A port is only checked when serverPort() parses it.
        VeldaLiaSettingsProxy.writeStringPref(SERVER_PORT,port);
    }

    public static boolean simplifiedUser() {return VeldaLiaSettingsProxy.readBooleanPref(SIMPLIFIED_USER, Boolean.FALSE); }

    public static void simplifiedUser(boolean simplifiedUser) {VeldaLiaSettingsProxy.writeBooleanPref(SIMPLIFIED_USER, simplifiedUser); }

    public static boolean sosExerciseInfoSeen() {
        return VeldaLiaSettingsProxy.readBooleanPref(SOS_EXERCISE_INFO_SEEN, Boolean.FALSE); }

    public static void sosExerciseInfoSeen(boolean flag) {VeldaLiaSettingsProxy.writeBooleanPref(SOS_EXERCISE_INFO_SEEN, flag); }

    public static String sosInProgress() {
        // Free text, "" when nothing is stored. The class does not interpret its content.
        return VeldaLiaSettingsProxy.readStringPref(SOS_IN_PROGRESS,"");
    }
    public static void sosInProgress(String sosInProgress) {
        VeldaLiaSettingsProxy.writeStringPref(SOS_IN_PROGRESS,sosInProgress);
    }

    public static long tlmTransmissionDelay() {
        // Stored as text, trimmed and parsed as a long. The default "3600000" gives 3600000, and
        // non-numeric text throws NumberFormatException.
        return Long.parseLong(VeldaLiaSettingsProxy.readStringPref(TLM_TRANSMISSION_DELAY,"3600000").trim());
    }

    public static Long tokenValidityDateTime() {
        // Same zero default and Long boxing as passwordValidityDateTime.
        return VeldaLiaSettingsProxy.readLongPref(TOKEN_VALIDITY_DATETIME, 0L);
    }
    public static void tokenValidityDateTime(Long tokenValidityDateTime) {
        VeldaLiaSettingsProxy.writeLongPref(TOKEN_VALIDITY_DATETIME, tokenValidityDateTime);
    }

    public static LocManagerMode locManagerMode() {
        // Read under the literal key "locManagerMode". The default comes from
        // AppConfiguration.getLocManagerDefaultMode() turned into text. valueOf needs the text to
        // equal a LocManagerMode constant name exactly, or it throws IllegalArgumentException.
        return LocManagerMode.valueOf(
                VeldaLiaSettingsProxy.readStringPref(
                        "locManagerMode",
                        AppConfiguration.getLocManagerDefaultMode().toString()));
    }

    public static String userDisplayName() {
        // Returns "" until a display name is stored.
        return VeldaLiaSettingsProxy.readStringPref(USER_DISPLAY_NAME,"");
    }
    public static void userDisplayName(String userDisplayName) {
        VeldaLiaSettingsProxy.writeStringPref(USER_DISPLAY_NAME,userDisplayName);
    }
    public static int userId() {
        // Returns 0 when no user id has been stored.
        return VeldaLiaSettingsProxy.readIntegerPref(USER_ID, 0);
    }
    public static void userId(int userId) {
        VeldaLiaSettingsProxy.writeIntegerPref(USER_ID, userId);
    }
    public static int userChangeInc() {
        // Returns 0 until a value is stored. The setter stores whatever int it is given, and
        // nothing here increments it.
        return VeldaLiaSettingsProxy.readIntegerPref(USER_CHANGE_INC, 0);
    }
    public static void userChangeInc(int userChangeInc) { VeldaLiaSettingsProxy.writeIntegerPref(USER_CHANGE_INC, userChangeInc); }

    public static String login() {
        // USER_LOGIN is stored under the text "last_succ_login". previousLogin uses its own key,
        // so the two values are independent.
        return VeldaLiaSettingsProxy.readStringPref(USER_LOGIN, "");
    }
    public static void login(String login) { VeldaLiaSettingsProxy.writeStringPref(USER_LOGIN, login); }

    // moves a stored last successful password into the access token setting
    public static void accessTokenMigration() {
        // Reads the legacy key, or gets "" when it is absent.
        String lastSuccPassMigration = VeldaLiaSettingsProxy.readStringPref("last_succ_password","");
        // Copies only a non-empty value, so an access token that is already stored is not replaced
        // by an empty one.
        if(!lastSuccPassMigration.isEmpty()) {
            VeldaLiaSettingsProxy.accessToken(lastSuccPassMigration);
        }
        // Both legacy keys are removed whether or not anything was copied. A second call then
        // finds "" and leaves the access token unchanged, so repeated calls have the same effect
        // as one.
        VeldaLiaSettingsProxy.removePref("last_succ_password");
        VeldaLiaSettingsProxy.removePref("newPassword");
    }

    public static int vibrationDuration() {
        // Stored as text and parsed without trim. The default "1" gives 1.
        return Integer.parseInt(VeldaLiaSettingsProxy.readStringPref(VIBRATION_DURATION,"1"));
    }

    public static boolean voicePlayerChangeAudioManagerMode() {
        // Defaults to true until it is stored as false.
        return VeldaLiaSettingsProxy.readBooleanPref(VOICE_PLAYER_CHANGE_AUDIO_MANAGER_MODE, Boolean.TRUE);
    }

    public static void voicePlayerChangeAudioManagerMode(boolean voicePlayerChangeAudioManagerMode) {
        VeldaLiaSettingsProxy.writeBooleanPref(VOICE_PLAYER_CHANGE_AUDIO_MANAGER_MODE, voicePlayerChangeAudioManagerMode);
    }

    /*************************************************
     *********** Retrieve & change settings **********
     ***************** for Auto Mode *****************
     *************************************************
     */
    public static boolean userDidGoONOrOFF() {
        // Auto-mode flag that defaults to false until it is written.
        return VeldaLiaSettingsProxy.readBooleanPref(USER_DID_GO_ON_OR_OFF, false);
    }

    public static void userDidGoONOrOFF(boolean userDidGoONOrOFF) {
        VeldaLiaSettingsProxy.writeBooleanPref(USER_DID_GO_ON_OR_OFF, userDidGoONOrOFF);
    }

    public static void activatedTriggerModes(String activatedTriggerModes) {
        VeldaLiaSettingsProxy.writeStringPref(ACTIVATED_TRIGGER_MODES, activatedTriggerModes);
    }

    public static String activatedTriggerModes() {
        // The default is the text "[]" and not null. The caller parses it, so an unset value comes
        // back as that text.
        return VeldaLiaSettingsProxy.readStringPref(ACTIVATED_TRIGGER_MODES, "[]");
    }
    public static String autoModeSlots() {
        // Unlike activatedTriggerModes, the default is null, so callers must handle null when no
        // slots have been stored.
        return VeldaLiaSettingsProxy.readStringPref(AUTO_MODE_SLOTS, null);
    }
    public static void autoModeSlots(String autoModeSlots) {
        VeldaLiaSettingsProxy.writeStringPref(AUTO_MODE_SLOTS, autoModeSlots);
    }

    public static boolean userDidEditAutoModeSlots() {
        return VeldaLiaSettingsProxy.readBooleanPref(USER_DID_EDIT_AUTO_MODE_SLOTS, Boolean.FALSE);
    }
    public static void userDidEditAutoModeSlots(boolean userDidEditAutoModeSlots) {
        VeldaLiaSettingsProxy.writeBooleanPref(USER_DID_EDIT_AUTO_MODE_SLOTS, userDidEditAutoModeSlots);
    }
    public static List<AlertRuleGrantedStatus> getAlertRulesGrantedStatus() {
        // A null default tells a never-written list apart from an empty stored one.
        String alertRulesGrantedStatus = readStringPref(GRANTED_ALERT_RULES, null);
        if (alertRulesGrantedStatus == null) {
            // Returns a new, empty ArrayList, so callers such as setAlertRuleGrantedStatus can
            // iterate it without a null check.
            return new ArrayList<>();
        }
        // VeldaLiaJson turns the stored text back into a list of AlertRuleGrantedStatus, the same
        // form that setAlertRuleGrantedStatus writes with listToJson.
        return VeldaLiaJson.listFromJson(alertRulesGrantedStatus, AlertRuleGrantedStatus.class);
    }

    public static void setAlertRuleGrantedStatus(int alertRuleId, boolean granted) {
        // Works as replace-or-add: every entry with another id is copied, then one new entry is
        // appended. For example, stored [(1,true),(2,false)] with a call of (1,false) becomes
        // [(2,false),(1,false)]. The updated rule moves to the end, and all earlier entries with
        // that id are dropped, so afterwards there is exactly one entry per given id.
        List<AlertRuleGrantedStatus> alertRuleGrantedStatusList = getAlertRulesGrantedStatus();
        List<AlertRuleGrantedStatus> newAlertRulesGrantedStatus = new ArrayList<>();
        for (int i=0; i<alertRuleGrantedStatusList.size(); i++) {
            AlertRuleGrantedStatus alertRuleGrantedStatus =  alertRuleGrantedStatusList.get(i);
            if (alertRuleGrantedStatus.getAlertRuleId() != alertRuleId) {
                newAlertRulesGrantedStatus.add(alertRuleGrantedStatus);
            }
        }
        newAlertRulesGrantedStatus.add(
                AlertRuleGrantedStatus.create(
                        alertRuleId,
                        granted
                )
        );
        // Writes through its own editor, with the same effect as writeStringPref: the whole list
        // is serialized and stored in one commit.
        SharedPreferences.Editor preferenceEditor = getPrefEditor();
        preferenceEditor.putString(GRANTED_ALERT_RULES, VeldaLiaJson.listToJson(newAlertRulesGrantedStatus));
        preferenceEditor.commit();
    }

    public static String getDefaultServerAddress() {
        // Default used by serverAddress() when no address is stored.
        return "front001.example";
    }

    public static String getDefaultServerPort() {
        // Returned as text so it can serve as the readStringPref default before serverPort()
        // parses it.
        return "443";
    }

    public static ProtectionStatus getProtectionStatus() {
        // forceOnlineMode is checked first. When it is false the result is AUTO even if
        // privateLifeOn is true.
        if (!forceOnlineMode()) {
            return ProtectionStatus.AUTO;
        }
        // With online mode forced, private life on gives OFF. With both at their defaults (true
        // and false) the result is ON.
        if (privateLifeOn()) {
            return ProtectionStatus.OFF;
        }
        return ProtectionStatus.ON;
    }

    public enum ProtectionStatus {
        OFF,
        AUTO,
        ON
    }

    public static int maxNumberOfFullyRegisteredAlerts()  {
        // The stored text is trimmed and parsed. The default "5" gives 5, and text such as "five"
        // throws NumberFormatException.
        return Integer.parseInt(VeldaLiaSettingsProxy.readStringPref(MAX_NUMBER_OF_FULLY_REGISTERED_ALERTS,"5").trim());
    }

    public static void maxNumberOfFullyRegisteredAlerts (String maxNumberOfFullyRegisteredAlerts) {
        // Stored as the given text. It is only checked when maxNumberOfFullyRegisteredAlerts()
        // parses it.
        VeldaLiaSettingsProxy.writeStringPref(MAX_NUMBER_OF_FULLY_REGISTERED_ALERTS, maxNumberOfFullyRegisteredAlerts);
    }


    // trigger mode scheduled alert
    public static boolean triggerModesOptionScheduledAlert() {
        // get preference key from TriggerMode enum
        final String preferenceKey = TriggerMode.SCHEDULED.triggerModeToPreferenceKey();

        // The key comes from TriggerMode.SCHEDULED and not from
        // TRIGGER_MODE_SCHEDULED_ALERT_CONFIG, so the on/off flag and the config text are separate
        // entries. The default is false.
        return  VeldaLiaSettingsProxy.readBooleanPref(preferenceKey, false) ;
    }

    public static void triggerModesOptionScheduledAlert(boolean active) {
        // Builds the key the same way as the getter, so both address the same entry.
        final String settingKey = TriggerMode.SCHEDULED.triggerModeToPreferenceKey();
        VeldaLiaSettingsProxy.writeBooleanPref(settingKey, active);
    }

    public static String triggerModesScheduledAlertConfig() {
        // Returns null when no config has been stored. Callers must handle that case.
        return VeldaLiaSettingsProxy.readStringPref(TRIGGER_MODE_SCHEDULED_ALERT_CONFIG, null);
    }

    public static void triggerModesScheduledAlertConfig(String scheduledAlertMonitorConfig) {
        VeldaLiaSettingsProxy.writeStringPref(TRIGGER_MODE_SCHEDULED_ALERT_CONFIG, scheduledAlertMonitorConfig);
    }

    // trigger mode battery alert
    public static boolean triggerModesDoNotShowAgainBatteryAlert(int alertUid) {
        // The key is the prefix followed by the decimal uid, for example uid 7 gives
        // "sostriggermodes_donotshowagain_7", so each alert has its own flag, which defaults to
        // false.
        final String donotshowagainPrefKey = TRIGGER_MODE_DO_NOT_SHOW_AGAIN_BATTERY_ALERT + alertUid;
        return VeldaLiaSettingsProxy.readBooleanPref(donotshowagainPrefKey, false);
    }

    public static void triggerModesSetDoNotShowAgainBatteryAlert(int alertUid) {
        final String donotshowagainPrefKey = TRIGGER_MODE_DO_NOT_SHOW_AGAIN_BATTERY_ALERT + alertUid;
        // Always writes true for that uid's key.
        VeldaLiaSettingsProxy.writeBooleanPref(donotshowagainPrefKey, true);
    }

    //trigger mode Shoe fall
    public static boolean triggerModesDoNotShowAgainShoeFallTutorial() {
        // Defaults to false, so the tutorial counts as allowed until this flag is set.
        return VeldaLiaSettingsProxy.readBooleanPref(TRIGGER_MODE_DO_NOT_SHOW_AGAIN_SHOE_FALL_TUTORIAL, false);
    }

    public static void setTriggerModesDoNotShowAgainShoeFallTutorial(boolean doNotShowAgainShoeFallAlertTutorial) {
        VeldaLiaSettingsProxy.writeBooleanPref(TRIGGER_MODE_DO_NOT_SHOW_AGAIN_SHOE_FALL_TUTORIAL, doNotShowAgainShoeFallAlertTutorial);
    }

    /**
     * Shared by accessTokenMigration. Removing a key that is absent leaves the file unchanged.
     */
    private static void removePref(String key) {
        SharedPreferences.Editor preferenceEditor = VeldaLiaSettingsProxy.getPrefEditor();
        preferenceEditor.remove(key);
        preferenceEditor.commit();
    }

    // *** utils ***
    private static SharedPreferences.Editor getPrefEditor() {
        // Opens the file in MODE_PRIVATE on each call, and Android returns its cached instance for
        // the same name. This has no null check, so every write helper throws NullPointerException
        // when VeldaLiaAppContext has no context.
        return VeldaLiaAppContext.getContext().getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).edit();
    }

    /**
     * Public so callers can write keys of their own. commit blocks until the value is stored.
     */
    public static void writeBooleanPref(String key, boolean value) {
        final SharedPreferences.Editor preferenceEditor = getPrefEditor();
        preferenceEditor.putBoolean(key, value);
        preferenceEditor.commit();
    }

    public static boolean readBooleanPref(String key, boolean defaultValue) {
        // Returning the default without a context lets getters run before the context is set. For
        // text settings, that default then goes through the same parsing.
        if(VeldaLiaAppContext.getContext() == null) {
            return defaultValue;
        }

        final SharedPreferences userPref = VeldaLiaAppContext.getContext().getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        // getBoolean throws ClassCastException when the key holds a value of another type, so each
        // key must always be written with the same type.
        final boolean result = userPref.getBoolean(key, defaultValue);
        return result;
    }

    /**
     * Only audioBoostMultiplier uses the float helpers.
     */
    private static void writeFloatPref(String key, float value) {
        final SharedPreferences.Editor preferenceEditor = getPrefEditor();
        preferenceEditor.putFloat(key, value);
        preferenceEditor.commit();
    }

    private static float readFloatPref(String key, float defaultValue) {
        if(VeldaLiaAppContext.getContext() == null) {
            return defaultValue;
        }

        final SharedPreferences userPref = VeldaLiaAppContext.getContext().getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        final float result = userPref.getFloat(key, defaultValue);
        return result;
    }

    private static void writeIntegerPref(String key, int value) {
        final SharedPreferences.Editor preferenceEditor = getPrefEditor();
        preferenceEditor.putInt(key, value);
        preferenceEditor.commit();
    }

    /**
     * Only keys written with writeIntegerPref can be read here. The keys kept as text, such as
     * codec bitrate, go through readStringPref and parseInt.
     */
    private static int readIntegerPref(String key, int defaultValue) {
        if(VeldaLiaAppContext.getContext() == null) {
            return defaultValue;
        }

        final SharedPreferences userPref = VeldaLiaAppContext.getContext().getSharedPreferences(SETTINGS_NAME,Context.MODE_PRIVATE);
        final int result = userPref.getInt(key, defaultValue);
        return result;
    }

    /**
     * The Long parameter is unboxed by putLong, so a null value throws NullPointerException before
     * the commit.
     */
    private static void writeLongPref(String key, Long value) {
        final SharedPreferences.Editor preferenceEditor = getPrefEditor();
        preferenceEditor.putLong(key, value);
        preferenceEditor.commit();
    }

    /**
     * The boxed default is unboxed for getLong. The result is a primitive long, which the Long
     * getters box again.
     */
    private static long readLongPref(String key, Long defaultValue) {
        if(VeldaLiaAppContext.getContext() == null) {
            return defaultValue;
        }

        final SharedPreferences userPref = VeldaLiaAppContext.getContext().getSharedPreferences(SETTINGS_NAME,Context.MODE_PRIVATE);
        final long result = userPref.getLong(key, defaultValue);
        return result;
    }

    /**
     * Public like writeBooleanPref. The value is stored as given, and any trimming happens only in
     * the getters that parse it.
     */
    public static void writeStringPref(String key, String value) {
        final SharedPreferences.Editor preferenceEditor = getPrefEditor();
        preferenceEditor.putString(key, value);
        preferenceEditor.commit();
    }

    /**
     * A null default is allowed and is returned as is when the key is absent, which autoModeSlots
     * and getAlertRulesGrantedStatus rely on.
     */
    private static String readStringPref(String key, String defaultValue) {
        if(VeldaLiaAppContext.getContext() == null) {
            return defaultValue;
        }

        final SharedPreferences userPref = VeldaLiaAppContext.getContext().getSharedPreferences(SETTINGS_NAME,Context.MODE_PRIVATE);
        final String result = userPref.getString(key, defaultValue);
        return result;
    }
}
