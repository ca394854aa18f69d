/*
 * Abstract base that passes the service URL and error listener unchanged to UrlService.
 */
package app.directions2;

import app.callback.ErrorListener;
import app.callback.UrlService;

public abstract class BaseDirectionsRequest extends UrlService {

	public BaseDirectionsRequest(String url, ErrorListener listener) {
		super(url, listener);
	}
	
	
}
