package tracking

/**
 * The watch screens that are reported to analytics.
 */
enum class ScreenView {
    Home,
    Alert
}
