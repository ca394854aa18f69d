/*
 * Builds an OkHttpClient limited to TLS 1.2, checking server certificates against the platform's
 * default trust store. Its socket factory wraps the one a plain OkHttpClient would use in a
 * TLSSocketFactory. The client adds SSLHandShakeInterceptor to every call and does not retry
 * failed connections.
 */
package com.fenvevo.merchant.Network;

import android.content.Context;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class SSLOkHttpClientFactory {

    @SuppressWarnings("SameParameterValue")
    public static OkHttpClient get(Context context) throws KeyStoreException, NoSuchAlgorithmException {

        ConnectionSpec connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .build();


        TrustManagerFactory keyStore = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system's default trusted certificates.
        keyStore.init((KeyStore) null);

        // Only the first trust manager is used, and it must be an X509TrustManager or the cast
        // throws. With retries off, a failed connection reaches the caller as an error.
        return new OkHttpClient.Builder()
                .sslSocketFactory(new TLSSocketFactory(new OkHttpClient().sslSocketFactory()), (X509TrustManager) keyStore.getTrustManagers()[0])
                .connectionSpecs(Collections.singletonList(connectionSpec))
                .addInterceptor(new SSLHandShakeInterceptor())
                .retryOnConnectionFailure(false)
                .build();
    }
}
