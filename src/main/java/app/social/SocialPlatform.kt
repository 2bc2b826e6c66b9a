package app.social

/**
 * The lowercased names of these constants are matched against social preference keys.
 */
enum class SocialPlatform { FACEBOOK, INSTAGRAM, TWITTER }
