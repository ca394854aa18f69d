package app.session2

/**
 * This decides in QuanetroCore.init whether a SetupController is created.
 */
enum class QuanetroVendor {
	Gardaria
}
