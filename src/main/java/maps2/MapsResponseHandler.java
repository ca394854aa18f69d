/*
 * Reads an HTTP maps response body, parses it straight into a MapsServiceResponse and reports it
 * to a GeocodeCallback. process stores the status, body and error code in fields, and finish
 * reports from them, so finish relies on process having run.
 */
package maps2;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

import app.callback.HttpManager;
import geocode.GeocodeCallback;

public class MapsResponseHandler implements HttpManager.ResponseHandler {
    GeocodeCallback callback;
    MapsServiceResponse result;
    String body;
    int statusCode = 0;
    int errorCode = 0;

    public MapsResponseHandler(GeocodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public int process(HttpResponse response, int recordSize) {
        // A nonzero recordSize or a null response is reported as error 32768 without reading a
        // body.
        if (recordSize == 0 && response != null) {
            StatusLine sl = response.getStatusLine();
            if (sl != null) {
                statusCode = sl.getStatusCode();
            }
            body = null;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                HttpEntity entity = response.getEntity();
                entity.writeTo(baos);
                body = baos.toString("UTF-8");
                baos.close();
                result = CommonJSONMapper.get().readValue(body, MapsServiceResponse.class);
                errorCode = 0;
            } catch (IOException e) {
                // A read or parse failure keeps any statusCode already taken, and errorCode alone
                // makes finish report an error.
                errorCode = 32768;
            }
        } else {
            errorCode = 32768;
        }
        return errorCode;
    }

    @Override
    public void finish() {
        // Only HTTP 200 with a clean parse counts as success. Otherwise onError gets the raw body,
        // which may be null.
        if (statusCode == 200 && errorCode == 0) {
            callback.onResult(result);
        } else {
            callback.onError(errorCode, statusCode, body);
        }
    }
}
