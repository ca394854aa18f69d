package auth2

/**
 * The signed-in user's profile picture, as a URL template with a `[size]` placeholder.
 */
interface ProfileImageUrl

typealias ActionCardApplied = ProfileImageUrl
