/*
 * Two-valued on/off state; isActive is true only for Active.
 */
package app.protocol

enum class ActiveState {
    Inactive,
    Active;

    val isActive get() = this == Active

    companion object
}
