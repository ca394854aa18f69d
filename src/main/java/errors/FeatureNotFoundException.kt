package errors

/**
 * No feature registered with the SDK matches the id an action names.
 */
class FeatureNotFoundException(val featureId: String, message: String) : RuntimeException(message)
