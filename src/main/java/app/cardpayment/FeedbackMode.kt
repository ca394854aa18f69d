package app.cardpayment

/**
 * The reader feedback's name for the payment's accessibility mode: the default mode, or high
 * contrast with the scheme the reader shows.
 */
internal typealias FeedbackMode = AccessibilityMode
