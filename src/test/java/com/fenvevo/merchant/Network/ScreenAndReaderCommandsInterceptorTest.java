/*
 * Checks that answers from a mock gateway reach the caller byte for byte unchanged after passing
 * ScreenAndReaderCommandsInterceptor. Each canned body is queued on MockWebServer, fetched through
 * an OkHttp client with the interceptor installed, and compared with the text that was queued.
 */
package com.fenvevo.merchant.Network;

import static org.junit.Assert.assertEquals;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;

/** The gateway's answers pass the interceptor unchanged, whatever their reader and screen fields hold. */
public class ScreenAndReaderCommandsInterceptorTest {

    @Test
    public void answersWithANullReaderOrScreenOrTrailingTextReachTheCaller() throws Exception {
        // Three edge shapes: a null reader, a reader with one empty request object next to a null
        // show_screen, and valid JSON followed by trailing text after a newline.
        String[] answers = {
                "{\"result\":{\"reader\":null}}",
                "{\"result\":{\"reader\":{\"requests\":[{}]},\"show_screen\":null}}",
                "{\"result\":{}}\n0",
        };
        try (MockWebServer gateway = new MockWebServer()) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new ScreenAndReaderCommandsInterceptor(null, "/txgw")).build();
            // One answer is queued per call, so each request is served exactly the body it is
            // compared with right after.
            for (String answer : answers) {
                gateway.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(answer));
                // The request path starts with the same path that is handed to the interceptor's
                // constructor.
                try (Response response = client.newCall(new Request.Builder().url(gateway.url("/txgw/")).build()).execute()) {
                    assertEquals(answer, response.body().string());
                }
            }
        }
    }
}
