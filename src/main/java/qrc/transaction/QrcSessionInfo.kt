/*
 * Session data, where only id, payload and wssUrl are public and amount and url stay private.
 */
package qrc.transaction

public class QrcSessionInfo(
    public val id: String,
    public val payload: String,
    private val amount: Long,
    private val url: String,
    public val wssUrl: String,
)
