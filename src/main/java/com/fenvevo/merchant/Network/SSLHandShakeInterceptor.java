/*
 * An OkHttp interceptor that sends each request on unchanged and returns its response as it came,
 * after reading the negotiated cipher suite and peer certificates from that response's TLS
 * handshake. Responses without a handshake pass through the same way.
 */
package com.fenvevo.merchant.Network;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.List;

import okhttp3.CipherSuite;
import okhttp3.Handshake;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SSLHandShakeInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        printTlsAndCipherSuiteInfo(response);
        return response;
    }

    private void printTlsAndCipherSuiteInfo(Response response) {
        if (response == null) {
            return;
        }

        final Handshake handshake = response.handshake();
        // OkHttp gives no handshake for plain HTTP connections, so such responses stop here.
        if (handshake == null) {
            return;
        }

        final CipherSuite cipherSuite = handshake.cipherSuite();
        final List<Certificate> certificates = handshake.peerCertificates();
    }
}
