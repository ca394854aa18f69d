/*
 * Declares a three-case availability state and a nullable current location to read.
 */
package com.torlatro.sdk.core.os

import session.SessionInfo

interface LocationInfo {

    sealed class State {

        object NoPermission : State()

        object Disabled : State()

        object Enabled : State()

    }

    val location: SessionInfo?
}
