/*
 * Returns a DirectionsClient for the given authority as the MapsRequestSender implementation.
 */
package maps2;

import app.directions.DirectionsClient;

public class MapsProxyFactory {
    public static MapsRequestSender create(String authority) {
        return new DirectionsClient(authority);
    }

}
