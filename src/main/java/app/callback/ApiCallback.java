package app.callback;

/**
 * A ResultCallback whose error side is named by route: onError gets the route, the tag and the
 * error code, and its return value is the mapped code.
 */
public interface ApiCallback extends ResultCallback {
	int onError(String route, Object tag, int code);

	@Override
	default int mapError(String method, Object argument, int errorCode) {
		return onError(method, argument, errorCode);
	}
}
