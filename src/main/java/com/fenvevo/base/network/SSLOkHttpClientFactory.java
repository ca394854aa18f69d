/*
 * Builds the OkHttpClient for the base network layer. Every client gets 30-second timeouts and the
 * tracing setup. When BypassSSLHelper asks for a bypass, the client takes its socket factory from
 * a default client and gets no TLS restriction. Otherwise the client is limited to TLS 1.2 and
 * gets the handshake interceptor, and testing builds also get request logging.
 */
package com.fenvevo.base.network;

import com.fenvevo.base.analytics.observability.exporters.otel.OtelOkhttpFactory;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.network.helper.BypassSSLHelper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class SSLOkHttpClientFactory {
	/**
	 * Number of seconds used for the connect, read and write timeouts.
	 */
	private static final int TIMEOUT = 30;
	
	public static OkHttpClient get(
			BypassSSLHelper bypassSSLHelper,
			OtelOkhttpFactory otelOkhttpFactory,
			ConfigProvider configProvider
	) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(TIMEOUT, TimeUnit.SECONDS)
				.readTimeout(TIMEOUT, TimeUnit.SECONDS)
				.writeTimeout(TIMEOUT, TimeUnit.SECONDS);
		
		// This runs before the branch, so both client variants carry the tracing configuration.
		otelOkhttpFactory.configureOtelInterceptor(builder);
		
		// Both branches turn off retryOnConnectionFailure, so a failed connection is reported to
		// the caller instead of being retried silently.
		if (bypassSSLHelper.shouldBypassSSL()) {
			return builder.sslSocketFactory(
					new OkHttpClient().sslSocketFactory()
			).retryOnConnectionFailure(false).build();
		} else {
			// Regular connections are restricted to TLS 1.2
			builder.connectionSpecs(
					Collections.singletonList(
							new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
									.tlsVersions(TlsVersion.TLS_1_2)
									.build()
							)
					).addInterceptor(new SSLHandShakeInterceptor())
					.retryOnConnectionFailure(false);
			
			if (!configProvider.isTestingBuild()) {
				configProvider.isSdk();
			} else {
				// Logging is added only in testing builds, after the handshake interceptor.
				LoggingInterceptor.addToBuilder(builder);
			}
			return builder.build();
		}
	}
}
