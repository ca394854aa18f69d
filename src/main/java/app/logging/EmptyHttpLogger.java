package app.logging;

import okhttp3.logging.HttpLoggingInterceptor;

public final class EmptyHttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        // Discards all HTTP log output.
    }
}
