package com.zalsavel.android.auth.log

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The auth library's log files in [directory]; [sync] drops the ones older than a week, so a
 * new session starts without the old ones piling up.
 */
internal class LogFileManager(private val directory: File) {

    fun sync() {
        val oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(MAX_AGE_DAYS)
        directory.listFiles()?.filter { it.isFile && it.lastModified() < oldest }?.forEach { it.delete() }
    }

    companion object {
        private const val MAX_AGE_DAYS = 7L
    }
}
