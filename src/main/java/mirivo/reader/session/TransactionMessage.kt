package mirivo.reader.session

/**
 * What the reader asks for during a transaction.
 */
interface TransactionMessage {
    /**
     * Each PromptStep maps to one CardPrompt in ReaderEntry.sendPrompt.
     */
    enum class PromptStep {
        InsertCard,
        UseAnotherCard,
        OnDeviceCVMRequired
    }
}
