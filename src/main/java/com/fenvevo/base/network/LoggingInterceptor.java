package com.fenvevo.base.network;

import com.fenvevo.android.logging.Log;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * HTTP traffic logging for testing builds: each request and response, headers and bodies, goes to
 * the SDK's debug log.
 */
public final class LoggingInterceptor {

	private LoggingInterceptor() {
	}

	public static void addToBuilder(OkHttpClient.Builder builder) {
		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(Log::d);
		interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		builder.addInterceptor(interceptor);
	}
}
