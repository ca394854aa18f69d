/*
 * Describes an OAuth-style authorization request and turns it into the browser URI that starts it,
 * with PKCE S256 challenge parameters. The abstract base holds the shared request fields and
 * builds the authorize URI. Login and Verify each fix the prompt value and add a username
 * parameter, and Login also merges its query parameters into the extras. Instances move between
 * components as Parcelables: the base writeToParcel writes the shared fields, each subclass
 * appends its own, and each subclass Parcel constructor reads them back in that same order.
 * getBrowserUri is the entry point and runs the overridable browserUriBuilder chain.
 */
package com.zalsavel.android.auth;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.zalsavel.android.network.url.UrlPathBuilder;
import com.zalsavel.android.serialization.annotations.SerializedName;

import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.reflect.KClass;

import java.io.IOException;
import java.util.Map;

@Keep
public abstract class AuthUri implements Parcelable {
    /**
     * Values for the prompt query parameter: Verify passes the first to the base constructor and
     * Login the second.
     */
    private static final String PROMPT_VERIFY = "verify";
    private static final String PROMPT_LOGIN = "login";
    public static final Companion Companion = new Companion();

    private final String baseUri;
    private final String clientId;
    private final String[] scopes;
    private final String state;
    private final String redirectUri;
    /**
     * Stored and parcelled but never put into the browser URI; only codeChallenge is sent.
     */
    private final String codeVerifier;
    private final String codeChallenge;
    /**
     * Extra query parameters appended after the fixed ones; for Login this map already contains
     * queryParams.
     */
    private final Map<String, String> extras;
    private final String prompt;

    /**
     * Private, so only the nested Login and Verify classes can extend AuthUri, and each supplies
     * its own fixed prompt.
     */
    private AuthUri(String baseUri, String clientId, String[] scopes, String state, String redirectUri,
            String codeVerifier, String codeChallenge, Map<String, String> extras, String prompt) {
        this.baseUri = baseUri;
        this.clientId = clientId;
        this.scopes = scopes;
        this.state = state;
        this.redirectUri = redirectUri;
        this.codeVerifier = codeVerifier;
        this.codeChallenge = codeChallenge;
        this.extras = extras;
        this.prompt = prompt;
    }

    public final String getBaseUri() {
        return baseUri;
    }

    public final String getClientId() {
        return clientId;
    }

    public final String[] getScopes() {
        return scopes;
    }

    public final String getState() {
        return state;
    }

    public final String getRedirectUri() {
        return redirectUri;
    }

    public final String getCodeVerifier() {
        return codeVerifier;
    }

    public final String getCodeChallenge() {
        return codeChallenge;
    }

    public final Map<String, String> getExtras() {
        return extras;
    }

    public final String getPrompt() {
        return prompt;
    }

    /**
     * Joins scopes with single spaces and no length limit, so {"openid","email"} gives "openid
     * email" and an empty array gives an empty string.
     */
    private final String getScopesString() throws IOException {
        return ArraysKt.joinToString(scopes, " ", "", "", -1, "...", null);
    }

    protected Uri.Builder browserUriBuilder() throws IOException {
        // Builds the authorize endpoint from baseUri with UrlPathBuilder, then appends the shared
        // parameters in a fixed order; code_challenge_method is always S256 and response_type is
        // always code.
        Uri.Builder builder = Uri.parse(
                UrlPathBuilder.from(baseUri)
                        .trailingSlash()
                        .appendPath(new String[]{"authorize"})
                        .build()
                        .asString())
                .buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("state", state)
                .appendQueryParameter("scope", getScopesString())
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("code_challenge", codeChallenge)
                .appendQueryParameter("prompt", prompt)
                .appendQueryParameter("code_challenge_method", "S256")
                .appendQueryParameter("response_type", "code");
        // Adds the default app value only when extras has no app key, so an app entry in extras
        // takes its place instead of appearing twice.
        if (!extras.containsKey("app")) {
            builder.appendQueryParameter("app", "izgo");
        }
        // Extras come last, and a key that matches a fixed parameter name adds a second value for
        // that name instead of replacing the first.
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    @Keep
    public static final class Login extends AuthUri {
        /**
         * The Parcelable mechanism looks up this public static CREATOR field on each concrete
         * class.
         */
        public static final CREATOR CREATOR = new CREATOR();
        /**
         * Also kept apart from the merged extras and written to the parcel on its own.
         */
        private final Map<String, String> queryParams;
        private final String username;

        // The query params are also merged into the extras that are sent with the browser URI.
        public Login(@SerializedName("baseUrl") String baseUri,
                @SerializedName("clientId") String clientId,
                @SerializedName("scopes") String[] scopes,
                @SerializedName("state") String state,
                @SerializedName("redirectUri") String redirectUri,
                @SerializedName("codeVerifier") String codeVerifier,
                @SerializedName("codeChallenge") String codeChallenge,
                @SerializedName("extras") Map<String, String> extras,
                @SerializedName("queryParams") Map<String, String> queryParams,
                @SerializedName("username") String username) {
            // MapsKt.plus gives queryParams precedence on duplicate keys: extras {a=1} plus
            // queryParams {a=2, b=3} gives {a=2, b=3}. The prompt is always login.
            super(baseUri, clientId, scopes, state, redirectUri, codeVerifier, codeChallenge,
                    MapsKt.plus(extras, queryParams), PROMPT_LOGIN);
            this.queryParams = queryParams;
            this.username = username;
        }

        /**
         * Reads values in exactly the order the base and Login writeToParcel write them. The seven
         * leading values must be non-null, both maps default to empty, and username may be null.
         * The extras read back already contain queryParams, so merging them again gives the same
         * entries.
         */
        public Login(Parcel parcel) {
            this(requireValue(parcel.readString()),
                    requireValue(parcel.readString()),
                    requireValue(parcel.createStringArray()),
                    requireValue(parcel.readString()),
                    requireValue(parcel.readString()),
                    requireValue(parcel.readString()),
                    requireValue(parcel.readString()),
                    mapOrEmpty(parcel.readHashMap(ClassLoader.getSystemClassLoader())),
                    mapOrEmpty(parcel.readHashMap(ClassLoader.getSystemClassLoader())),
                    parcel.readString());
        }

        public final Map<String, String> getQueryParams() {
            return queryParams;
        }

        public final String getUsername() {
            return username;
        }

        @Override
        protected Uri.Builder browserUriBuilder() throws IOException {
            Uri.Builder builder = super.browserUriBuilder();
            // A null username adds no username parameter at all.
            String username = this.username;
            if (username != null) {
                builder.appendQueryParameter("username", username);
            }
            return builder;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Subclass data follows the base fields so that the Parcel constructor can read
            // everything in one sequence.
            super.writeToParcel(parcel, flags);
            if (parcel != null) {
                parcel.writeMap(queryParams);
            }
            if (parcel != null) {
                parcel.writeString(username);
            }
        }

        public static final class CREATOR implements Parcelable.Creator<AuthUri.Login> {
            private CREATOR() {}

            @Override
            public AuthUri.Login createFromParcel(Parcel parcel) {
                return new AuthUri.Login(parcel);
            }

            @Override
            public AuthUri.Login[] newArray(int size) {
                return new AuthUri.Login[size];
            }
        }
    }

    @Keep
    public static final class Verify extends AuthUri {
        public static final CREATOR CREATOR = new CREATOR();
        private final String username;

        public Verify(@SerializedName("baseUrl") String baseUri,
                @SerializedName("clientId") String clientId,
                @SerializedName("scopes") String[] scopes,
                @SerializedName("state") String state,
                @SerializedName("redirectUri") String redirectUri,
                @SerializedName("codeVerifier") String codeVerifier,
                @SerializedName("codeChallenge") String codeChallenge,
                @SerializedName("extras") Map<String, String> extras,
                @SerializedName("username") String username) {
            // Verify always sends the verify prompt and, unlike Login, passes extras through
            // unchanged.
            super(baseUri, clientId, scopes, state, redirectUri, codeVerifier, codeChallenge, extras, PROMPT_VERIFY);
            this.username = username;
        }

        /**
         * Same read order as Login minus the queryParams map. Here username goes through
         * requireValue, so a parcel holding a null username fails on read.
         */
        public Verify(Parcel parcel) {
            this(requireValue(parcel.readString()),
                    requireValue(parcel.readString()),
                    requireValue(parcel.createStringArray()),
                    requireValue(parcel.readString()),
                    requireValue(parcel.readString()),
                    requireValue(parcel.readString()),
                    requireValue(parcel.readString()),
                    mapOrEmpty(parcel.readHashMap(ClassLoader.getSystemClassLoader())),
                    requireValue(parcel.readString()));
        }

        public final String getUsername() {
            return username;
        }

        @Override
        protected Uri.Builder browserUriBuilder() throws IOException {
            // Appends username with no null check, unlike Login.
            return super.browserUriBuilder().appendQueryParameter("username", username);
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            if (parcel != null) {
                parcel.writeString(username);
            }
        }

        public static final class CREATOR implements Parcelable.Creator<AuthUri.Verify> {
            private CREATOR() {}

            @Override
            public AuthUri.Verify createFromParcel(Parcel parcel) {
                return new AuthUri.Verify(parcel);
            }

            @Override
            public AuthUri.Verify[] newArray(int size) {
                return new AuthUri.Verify[size];
            }
        }
    }

    /**
     * Writes only the shared fields. The prompt is not written because each subclass constructor
     * supplies it again on read, and nothing is written when parcel is null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (parcel != null) {
            parcel.writeString(baseUri);
            parcel.writeString(clientId);
            parcel.writeStringArray(scopes);
            parcel.writeString(state);
            parcel.writeString(redirectUri);
            parcel.writeString(codeVerifier);
            parcel.writeString(codeChallenge);
            parcel.writeMap(extras);
        }
    }

    /**
     * Dispatches to the subclass override of browserUriBuilder, so Login and Verify add their
     * username parameter before the URI is built.
     */
    public final Uri getBrowserUri() throws IOException {
        return browserUriBuilder().build();
    }

    /**
     * Plain holder that pairs an AuthUri subclass type with an Activity class and scopes; it has
     * no logic of its own.
     */
    public static final class State {
        private final KClass<? extends AuthUri> type;
        private final KClass<? extends Activity> location;
        private final String[] scopes;

        public State(@SerializedName("type") KClass<? extends AuthUri> type,
                @SerializedName("location") KClass<? extends Activity> location,
                @SerializedName("scopes") String[] scopes) {
            this.type = type;
            this.location = location;
            this.scopes = scopes;
        }

        public final KClass<? extends AuthUri> getType() {
            return type;
        }

        public final KClass<? extends Activity> getLocation() {
            return location;
        }

        public final String[] getScopes() {
            return scopes;
        }
    }

    /**
     * No file descriptors are written, so there are no special content flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Companion {
        private Companion() {}
    }

    // Values read back from a parcel must be present.
    private static <T> T requireValue(T value) {
        // Throws IllegalArgumentException so that a malformed parcel fails at construction rather
        // than leaving null in a required field.
        if (value == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        return value;
    }

    // A missing map read back from a parcel becomes an empty one.
    @SuppressWarnings("unchecked")
    private static Map<String, String> mapOrEmpty(Object value) {
        // Any non-Map value, including null, becomes an empty map; the cast is unchecked, so
        // entries are taken to be String pairs.
        Map<String, String> map = value instanceof Map ? (Map<String, String>) value : null;
        return map == null ? MapsKt.<String, String>emptyMap() : map;
    }
}
