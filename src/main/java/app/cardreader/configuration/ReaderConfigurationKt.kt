/*
 * Holds reader configuration helpers as extensions: two named loggers, a config path and a skip
 * flag chosen per reader model, and a freshness check on stored reader info. Each public extension
 * forwards to a private function below.
 */
package app.cardreader.configuration

import app.logging3.Logger as Logger2
import cardreader.ReaderSoftwareInfo
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel.MirivoTouchV1
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel.MirivoV1
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel.MirivoV2
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel.MirivoV3
import java.util.concurrent.TimeUnit
import reader.ReaderInfo

internal val Logger2.Companion.readerConfigurator: Logger2
    get() = readerConfiguratorLogger

/**
 * Created on first access through the extension property, then reused.
 */
private val readerConfiguratorLogger: Logger2 by lazy { Logger2.create("ReaderConfigurator") }

internal val Logger2.Companion.configuration: Logger2
    get() = configurationLogger

private val configurationLogger: Logger2 by lazy { Logger2.create("ReaderConfiguration") }

internal val ReaderModel.configPath: String
    get() = buildConfigPath(this)

internal val ReaderModel.canSkipConfiguration: Boolean
    get() = canSkipReaderConfiguration(this)

internal fun ReaderInfo.isFreshFor(currentTimeMillis: Long, info: ReaderSoftwareInfo): Boolean {
    return isFresh(this, currentTimeMillis, info)
}

/**
 * All four models share one path; like canSkipReaderConfiguration, this when has no else, so any
 * new model must be added here.
 */
private fun buildConfigPath(model: ReaderModel): String = when (model) {
    MirivoV1, MirivoV2, MirivoV3, MirivoTouchV1 -> "mirivo/config"
}

private val ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1)

private fun isFresh(
    readerInfo: ReaderInfo,
    currentTimeMillis: Long,
    readerSoftwareInfo: ReaderSoftwareInfo
): Boolean {
    // Info is fresh only if taken no later than now and less than one day ago, with the same
    // software version name and firmware version. For example, timestamp 1,000 and now 86,400,999
    // give 86,399,999 ms, which is fresh, while now 86,401,000 gives exactly one day, which is
    // not. A timestamp in the future always fails.
    return currentTimeMillis >= readerInfo.timestamp
            && currentTimeMillis - readerInfo.timestamp < ONE_DAY_MILLIS
            && readerSoftwareInfo.softwareVersionName == readerInfo.softwareVersion
            && readerSoftwareInfo.firmwareVersion == readerInfo.firmwareVersion
}

private fun canSkipReaderConfiguration(readerModel: ReaderModel): Boolean = when (readerModel) {
    // Every listed model returns true.
    MirivoV1, MirivoV2, MirivoV3, MirivoTouchV1 -> true
}
