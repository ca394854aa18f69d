/*
 * Chooses how ModalDialogFragment presents itself; on tablets both values open fully expanded with
 * dragging locked.
 */
package app.modal

enum class DialogMode {
    MODAL_DIALOG,
    MODAL_BOTTOM_SHEET
}
