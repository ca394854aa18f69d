package model

/**
 * State of a text field: where its end icon is drawn and how it is coloured.
 */
enum class ActionChooseOption {
    DEFAULT,
    SUCCESS,
    ERROR,
    DISABLED,
}
