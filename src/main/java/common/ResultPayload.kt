package common

/** A reader answer that carries only its RESULT field. */
class ResultPayload(val result: String)
