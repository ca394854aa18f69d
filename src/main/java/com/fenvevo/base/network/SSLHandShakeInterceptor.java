/*
 * Inspects each HTTP exchange once it has finished. The request goes down the OkHttp chain
 * unchanged, the TLS handshake is read from the response, and the same response is returned.
 */
package com.fenvevo.base.network;

import java.io.IOException;
import java.util.Objects;

import okhttp3.CipherSuite;
import okhttp3.Handshake;
import okhttp3.Interceptor;
import okhttp3.Response;

public class SSLHandShakeInterceptor implements Interceptor {
	private void printTlsAndCipherSuiteInfo(Response response) {
		// A null response and a response without a handshake are both skipped, so neither can
		// cause a NullPointerException here.
		if (response != null) {
			Handshake handshake = response.handshake();
			if (handshake != null) {
				CipherSuite cipherSuite = handshake.cipherSuite();
				Objects.toString(handshake.tlsVersion());
			}
		}
	}
	
	@Override
	public Response intercept(Chain chain) throws IOException {
		// The request is forwarded unchanged, so later interceptors and the network see exactly
		// what the caller sent.
		Response response = chain.proceed(chain.request());
		printTlsAndCipherSuiteInfo(response);
		return response;
	}
}
