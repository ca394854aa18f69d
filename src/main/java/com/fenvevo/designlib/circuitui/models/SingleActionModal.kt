package com.fenvevo.designlib.circuitui.models

/**
 * Which one of the modal's two buttons stays when the modal offers a single action.
 */
enum class SingleActionModal {
    PRIMARY,
    SECONDARY,
}
