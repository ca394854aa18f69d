/*
 * Builds a TransactionConfig from a TransactionConfigShadow. Each entry of the nested map goes
 * through the entry mapper, and null fields become empty collections or zero.
 */
package app.user2

import com.torlatro.android.entities.TransactionConfig

class TransactionConfigMapper(private val entryMapper: TransactionConfigEntryMapper = TransactionConfigEntryMapper()){
    fun map(from: TransactionConfigShadow): TransactionConfig {
        return TransactionConfig.invoke(
            from.entries?.mapValues { (_, tree) ->
                tree.mapValues { (_, entry) -> entryMapper.map(entry) }
            } ?: emptyMap(),
            from.value ?: 0L,
            from.names ?: emptySet()
        )
    }
}
