/*
 * Builds an HTTP client whose TLS both trusts and authenticates with the keys in one BKS keystore,
 * read from a raw resource. readKeyStore loads the store with sPass. The same KeyStore then
 * initialises a trust manager factory and a key manager factory. Exactly one trust manager is
 * required, and it is cast to X509TrustManager. The key managers and trust managers go into a
 * TLSSocketFactory, which is given to the client builder together with that trust manager.
 */
package com.fenvevo.merchant.Network;

import android.content.Context;

import com.fenvevo.merchant.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpClient;
import okhttp3.HttpClientBuilder;

public class SSLPinningOkHttpClientFactory {

    /**
     * Used both to load the keystore and to unlock its private key entries in the key manager
     * factory.
     */
    public static char[] sPass = "KEYSTORE_PASSWORD".toCharArray();

    public static HttpClient get(Context context) throws IOException, KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        /* Read keystore */
        KeyStore ks = readKeyStore(context);

        /* Create trust manager factory */
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with the loaded keystore makes its certificates the trust anchors instead
        // of the platform's default store.
        trustManagerFactory.init(ks);

        /* Create key manager factory */
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

        /* Get trust manager */
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // The builder is given a single X509 trust manager, so any count other than one fails here
        // instead of picking one.
        if (trustManagers.length != 1) {
            throw new IllegalStateException("Unexpected number of default trust managers:" +
                    Arrays.toString(trustManagers));
        }
        // Private key entries must use the same password as the store, or init throws
        // UnrecoverableKeyException.
        keyManagerFactory.init(ks, sPass);

        /* Get trust manager */
        X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

        /* Create ssl socket factory */
        TLSSocketFactory sslSocketFactory = new TLSSocketFactory(keyManagerFactory.getKeyManagers(), trustManagers);

        return new HttpClientBuilder().sslSocketFactory(sslSocketFactory, trustManager).tlsFlag(true).build();
    }

    private static KeyStore readKeyStore(Context context)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore ks = KeyStore.getInstance("BKS");

        // The raw resource has to be a keystore in BKS format protected by sPass, or load throws.
        InputStream in = context.getResources().openRawResource(R.raw.sumup);
        try {
            ks.load(in, sPass);
        } finally {
            // The stream is closed even when load fails on a wrong password or a bad format.
            in.close();
        }
        return ks;
    }

}
