package fr.sytabex.app_elles;

/**
 * The build's constants, which an Android Gradle build generates; this build is a release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "fr.sytabex.app_elles";

    private BuildConfig() {
    }
}
