package gardaria.quanetro

import api.ApiException
import app.logging2.logger
import app.messages.DataRecordSet
import app.messages.EmptiedShifts
import app.messages.SignedShiftData
import app.protocol.UnsignedInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import quanetro.ShiftData
import quanetro.ShiftProgress

class EmptyShiftBehaviour(private val delegate: ShiftApi, private val scope: CoroutineScope) {
    interface ShiftApi {
        @Throws(ApiException::class)
        suspend fun getEmptyShifts(): DataRecordSet
        @Throws(ApiException::class)
        suspend fun getShiftIds(): EmptiedShifts
        @Throws(ApiException::class)
        suspend fun downloadShiftData(bucket: Byte): SignedShiftData
        @Throws(ShiftException.ApiShiftException::class, ShiftException.QuanetroShiftException::class)
        suspend fun uploadShiftData(shiftData: SignedShiftData)
        suspend fun clearShiftBucket(bucket: Byte)
        @Throws(ApiException::class)
        suspend fun isShiftEmpty(shiftID: UnsignedInt): Boolean
    }

    /**
     * shiftID is 0 when the bucket's shift is not known.
     */
    private class BucketEntry(val bucket: Byte, val shiftID: UnsignedInt)

    sealed class ShiftException(msg: String, cause: Throwable?) : Exception(msg, cause) {
        class ApiShiftException(msg: String, private val apiException: Exception) : ShiftException(msg, apiException)
        class QuanetroShiftException(msg: String, private val quanetroException: ApiException? = null) : ShiftException(msg, quanetroException)
    }

    // Downloads the shift data of a bucket, retrying once if the CRC check fails.
    private suspend fun downloadShiftData(bucket: Byte): SignedShiftData? {
        var nbDownloadTries = 0
        // At most two downloads are made. An ApiException returns null at once without a retry,
        // and a second CRC failure ends the loop with null.
        while (nbDownloadTries <= 1) {
            val shiftData: SignedShiftData = try {
                delegate.downloadShiftData(bucket)
            } catch (error: ApiException) {
                logger.error("GardariaEmptyShiftBeh", "Error downloading shift data from bucket $bucket. Error: $error")
                return null
            }
            try {
                shiftData.verify() // throws ValidationException if check fails
                return shiftData
            } catch (cError: SignedShiftData.ValidationException) {
                logger.warning("GardariaEmptyShiftBeh", "Shift data CRC check failed. Exception: $cError")
                logger.info("GardariaEmptyShiftBeh", "Retrying to download shift data again.")
                nbDownloadTries++
            }
        }
        return null
    }

    //  NOTE: In case of errors in the middle of the process, this function should catch all exceptions in the FLow and emit a
    //  Flow with the last state being ShiftProgress(null, null, true, true). However it currently doesn't.
    private suspend fun emptyBuckets(emptyBucketEntries: List<BucketEntry>): Flow<ShiftProgress> = flow {
        // With no buckets, a single finished, non-error progress is emitted.
        if (emptyBucketEntries.isEmpty()) {
            emit(ShiftProgress(emptyList(), null, true, false))
            return@flow
        }
        val items = mutableListOf(*(emptyBucketEntries.map { bucketEntry ->
            val shiftID = bucketEntry.shiftID.toInt()
            ShiftProgress.Item(ShiftProgress.ItemState.Identified, data = if (shiftID > 0) ShiftData.factory.withShiftId(shiftID) else ShiftData.factory.getEmpty())
        }.toTypedArray()))
        emit(ShiftProgress(items.toList()))
        for ((idx, bucketEntry) in emptyBucketEntries.withIndex()) {
            // Passing items[idx] makes emptyShiftBucket mutate the same Item held in items. Each
            // toList() copies only the list, so every snapshot shows the item's current state.
            emitAll(emptyShiftBucket(bucketEntry.bucket, bucketEntry.shiftID.toInt(), items[idx]).map { item ->
                ShiftProgress(items.toList(), item)
            })
        }
        emit(ShiftProgress(items.toList(), null, true))
    }

    //  NOTE: In case of errors in the middle of the process, this function should catch all exceptions in the FLow and emit a
    //  Flow with the last state being ShiftProgress(null, null, true, true). However it currently doesn't.
    suspend fun emptyClosedShiftsWithShiftList(): Flow<ShiftProgress> =
        try {
            val emptyBucketEntries = mutableListOf<BucketEntry>()
            val shiftIDs = delegate.getEmptyShifts().items
            for ((bucketIndex, shiftID) in shiftIDs.withIndex()) {
                if (shiftID != null && !shiftID.equals(0)) {
                    val isEmptyShift = delegate.isShiftEmpty(shiftID)
                    // Only shifts for which isShiftEmpty returns false are queued for emptying.
                    if (!isEmptyShift) {
                        // Buckets are numbered from 1, so list index 0 is bucket 1. For items [0,
                        // 17, 42], shift 17 is checked against bucket 2 and shift 42 against
                        // bucket 3.
                        val bucket = (bucketIndex + 1).toByte()
                        emptyBucketEntries.add(BucketEntry(bucket, shiftID))
                    }
                }
            }
            emptyBuckets(emptyBucketEntries)
        } catch (e: Exception) {
            flow { emit(ShiftProgress(emptyList(), null, true, true)) }
        }

    suspend fun emptyClosedShiftsWithoutShiftList(): Flow<ShiftProgress> {
        //  NOTE: In case of errors in the middle of the process, this function should catch all exceptions in the FLow and emit a
        //  Flow with the last state being ShiftProgress(null, null, true, true). However it currently doesn't.
        try {
            val bucketIndexes: List<Int> = delegate.getShiftIds().emptiedIndices
            // Shift IDs are unknown here, so each entry carries 0 and its item gets
            // ShiftData.factory.empty() instead of an ID.
            val emptyBucketEntries = bucketIndexes.map { idx -> BucketEntry(idx.toByte(), UnsignedInt(0)) }
            return emptyBuckets(emptyBucketEntries)
        } catch (e: Exception) {
            return flow { emit(ShiftProgress(emptyList(), null, true, true)) }
        }
    }

    //  NOTE: In case of errors in the middle of the process, this function should catch all exceptions in the FLow and emit a
    //  Flow with the last state being ShiftProgress(null, null, true, true). However it currently doesn't.
    suspend fun emptyShiftBucket(bucket: Byte, shiftID: Int, itemBuffer: ShiftProgress.Item?): Flow<ShiftProgress.Item> = flow {
        // The same Item instance is mutated and re-emitted at every step, so collectors that keep
        // it see later changes, not a frozen state.
        val item = // keeps shared state so that it can be cancelled:
            itemBuffer ?: ShiftProgress.Item(ShiftProgress.ItemState.Downloading, if (shiftID > 0) ShiftData.factory.withShiftId(shiftID) else ShiftData.factory.getEmpty())
        emit(item)

        // A failed download ends this bucket as cancelled, with no upload or clear, so nothing is
        // erased that was not read.
        val shiftData: SignedShiftData = downloadShiftData(bucket) ?: run {
            item.state = ShiftProgress.ItemState.DownloadError
            item.cancelled = true
            emit(item)
            return@flow
        }
        item.data = shiftData
        item.state = ShiftProgress.ItemState.DownloadFinished
        emit(item)

        // Finished downloading shift data. Now upload:
        item.state = ShiftProgress.ItemState.Uploading; emit(item)
        // Only ShiftException is caught. Any other exception from the upload propagates out of the
        // flow.
        try {
            delegate.uploadShiftData(shiftData)
        } catch (shiftError: ShiftException) {
            item.state = ShiftProgress.ItemState.UploadError
            item.exception = shiftError
            item.cancelled = true
            emit(item)
            logger.error("GardariaEmptyShiftBeh", "Error uploading shift: Error: $shiftError. Cause: ${shiftError.cause}")
            return@flow
        }
        item.state = ShiftProgress.ItemState.UploadFinished
        emit(item)

        // send clear signal to gardaria device
        item.state = ShiftProgress.ItemState.Clearing
        emit(item)
        // The clear command is sent only while item.isPending. Otherwise the state goes straight
        // to ClearFinished.
        if (item.isPending) {
            try {
                delegate.clearShiftBucket(bucket)
            } catch (clearError: ApiException) {
                    // Unlike the download and upload errors, a clear error leaves cancelled
                    // unchanged.
                    item.state = ShiftProgress.ItemState.ClearError
                    item.exception = clearError
                    emit(item)
                    return@flow
            }
        }
        item.state = ShiftProgress.ItemState.ClearFinished
        item.cancelled = true; emit(item)
    }

    companion object
}
