/*
 * Uploads signed shift data through GardariaShiftAPI to a local server created with an accepted
 * key, and reads back what that server received. The API's suspend functions are called from Java
 * through runBlocking. Each test creates its own server, and @After stops it. The tests cover the
 * uploaded fields, that an organization name containing quotes arrives as given, and that a
 * refused key fails after exactly one request.
 */
package gardaria.quanetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.messages.SignedShiftData;
import app.protocol.UnsignedShort;
import com.cyridor.dispatch.standin.GardariaShiftStandIn;
import com.fasterxml.jackson.databind.JsonNode;
import java.util.Base64;
import java.util.Collections;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Test;

/** A meter's signed shift data goes to the shift API on the meter maker's server. */
public class GardariaShiftAPITest {
    GardariaShiftStandIn server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The shift has type "F4G03", a zero UnsignedShort and an empty list; only allData is varied
     * between tests.
     */
    private static SignedShiftData.SveData shift(byte[] data) {
        SignedShiftData.SveData shift = new SignedShiftData.SveData("F4G03", new UnsignedShort((short) 0), Collections.emptyList());
        shift.allData = data;
        return shift;
    }

    private static void upload(GardariaShiftAPI api, SignedShiftData.SveData shift) throws Exception {
        // uploadShiftRecord is a Kotlin suspend function. runBlocking hands the lambda a
        // continuation to pass through, which lets Java call it and blocks until it returns or
        // throws.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> api.uploadShiftRecord(shift, continuation));
    }

    @Test
    public void shiftRecordIsUploadedWithTheKey() throws Exception {
        server = new GardariaShiftStandIn("key-1");
        GardariaShiftAPI api = new GardariaShiftAPI(new GardariaHTTPClient(), GardariaConfig.Companion.create(server.baseUrl(), "driver-app", "key-1"));

        upload(api, shift(new byte[] {1, 2, 3, 4}));

        JsonNode report = server.reports().get(0);
        // The raw bytes arrive Base64-encoded under shiftData, together with the shift's type and
        // the client name taken from the config.
        assertEquals(Base64.getEncoder().encodeToString(new byte[] {1, 2, 3, 4}), report.path("shiftData").asText());
        assertEquals("F4G03", report.path("quanetroType").asText());
        assertEquals("driver-app", report.path("client").asText());
    }

    @Test
    public void organizationNameWithQuotesIsUploadedAsGiven() throws Exception {
        server = new GardariaShiftStandIn("key-1");
        GardariaShiftAPI api = new GardariaShiftAPI(new GardariaHTTPClient(), GardariaConfig.Companion.create(server.baseUrl(), "driver-app", "key-1"));
        SignedShiftData.Sve06Data shift = new SignedShiftData.Sve06Data(new UnsignedShort((short) 0), Collections.emptyList());
        shift.allData = new byte[] {1, 2, 3};

        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> api.uploadVehicleShift(shift, "ABC123", "556677-8899", "Taxi \"Nord\" AB", continuation));

        // The quotes in the name come back unchanged, so they survive encoding and decoding on the
        // way.
        assertEquals("Taxi \"Nord\" AB", server.reports().get(0).path("organizationName").asText());
    }

    @Test
    public void refusedKeyIsNotRetried() throws Exception {
        server = new GardariaShiftStandIn("key-1");
        GardariaShiftAPI api = new GardariaShiftAPI(new GardariaHTTPClient(), GardariaConfig.Companion.create(server.baseUrl(), "driver-app", "other"));
        try {
            upload(api, shift(new byte[] {1}));
            fail("a refused key must fail the upload");
        } catch (ApiException.AuthorizationException2 e) {
            // The API was configured with "other" while the server accepts only "key-1". The
            // refusal surfaces as AuthorizationException2, and the server counted exactly one
            // request, so it was not retried.
            assertEquals(1, server.requests());
        }
    }
}
