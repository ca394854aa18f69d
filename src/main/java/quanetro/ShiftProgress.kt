/*
 * Immutable snapshot of shift work: items, the current item and done or failure flags. Items are
 * mutable, so copies share them.
 */
package quanetro

data class ShiftProgress(
        val items: List<Item> = emptyList(),
        val currentItem: Item? = null,
        val isDone: Boolean = false,
        val failedToFetchList: Boolean = false
) {
    data class Item(
            var state: ItemState,
            var data: ShiftData = ShiftData.getEmpty(),
            var exception: Exception? = null
    ) {
        /**
         * Declared in the body, so these flags are left out of Item's generated equals, hashCode,
         * toString and copy.
         */
        var isPending: Boolean = false
        var cancelled: Boolean = false
    }

    enum class ItemState {
        Identified,
        Downloading,
        DownloadFinished,
        DownloadError,
        Uploading,
        UploadFinished,
        UploadError,
        Clearing,
        ClearFinished,
        ClearError
    }
}
