package auth2

import app.util.abbreviate
import com.zalsavel.android.auth.dto.decodeAsJwtOrNull
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import logging.LogTagged
import app.logging3.Logger as Logger2

/**
 * Container for OAuth tokens.
 */
@Serializable
@SerialName("com.torlatro.sdk.core.auth.OAuthTokens")
class OAuthTokens2 internal constructor(
    /**
     * The access token bearable with the `OAuth2` Authorization header.
     */
    @SerialName("access_token")
    val accessToken: String?,
    /**
     * The refresh token that can be used to re-authorize the user.
     */
    @SerialName("refresh_token")
    val refreshToken: String?,
    /**
     * The lifetime in seconds of the access token.
     */
    @SerialName("expires_in")
    private val expiresInSeconds: Long,
    @SerialName("expires")
    private val expiresAtMillis: Long = expiresInSeconds * 1000 + System.currentTimeMillis(),
    private val scopesGranted: List<String> = accessToken?.let { accessToken ->
        accessToken.decodeAsJwtOrNull()?.scopes.orEmpty()
    }.orEmpty(),
) : LogTagged {

    // Negative once the token has expired. Example: expiresInSeconds 3600 sets expiresAtMillis to
    // construction time plus 3,600,000, so the value falls from about 3,600,000 towards zero.
    val remainingMillis: Long
        get() = expiresAtMillis - System.currentTimeMillis()

    /**
     * @return `true` when a non-blank refresh token is available.
     */
    fun hasRefreshToken(): Boolean = !refreshToken.isNullOrBlank()

    /**
     * Checks that all [scopes] were granted and that the access token stays valid
     * for at least [ttl] milliseconds.
     */
    fun hasGrantedScopes(scopes: Array<String> = emptyArray(), ttl: Long = 30000): Boolean {
        // An empty scopes array always passes the scope check, so only the ttl decides. The
        // default ttl requires at least 30 seconds of remaining lifetime.
        return (scopesGranted.containsAll(scopes.asList()) && remainingMillis >= ttl).also { valid ->
            Logger2.log(this, "Valid ($valid): Granted $scopesGranted :: Requested ${scopes.joinToString()}")
        }
    }

    // The granted scopes are not part of equality.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OAuthTokens2) return false

        if (accessToken != other.accessToken) return false
        if (refreshToken != other.refreshToken) return false
        if (expiresInSeconds != other.expiresInSeconds) return false

        return expiresAtMillis == other.expiresAtMillis
    }

    // Uses the same four fields as equals, so equal tokens always hash alike.
    override fun hashCode(): Int {
        var result = accessToken?.hashCode() ?: 0
        result = 31 * result + (refreshToken?.hashCode() ?: 0)
        result = 31 * result + expiresInSeconds.hashCode()
        result = 31 * result + expiresAtMillis.hashCode()
        return result
    }

    // Tokens are passed through abbreviate rather than printed whole. The expiry instant and the
    // scopes are left out.
    override fun toString(): String {
        return "OAuthTokens(" +
                "accessToken: ${accessToken?.abbreviate()}, " +
                "refreshToken: ${refreshToken?.abbreviate()}, " +
                "expiresInSeconds: $expiresInSeconds" +
                ")"
    }
}
