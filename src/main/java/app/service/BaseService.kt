package app.service

/**
 * Common supertype of the meter services (shift, trip, status, printer) that QuanetroCore builds
 * on one TerminalApi.
 */
abstract class BaseService
