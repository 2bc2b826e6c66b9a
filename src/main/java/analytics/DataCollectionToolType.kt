package analytics

/**
 * An outside tool that may collect data about the app's use, each enabled or not by the user's
 * consent (DataCollectionSettings).
 */
enum class DataCollectionToolType {
    FIREBASE_CRASHLYTICS,
    GOOGLE_ANALYTICS
}
