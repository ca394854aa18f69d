/*
 * Moshi adapter that lets null pass around a delegate: a JSON null is consumed and returned as
 * null, a null value is written as JSON null, and everything else goes to the delegate.
 */
package rennenix;

import java.io.IOException;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

public final class NullSafeAdapter<T> extends JsonAdapter<T> {
	private final JsonAdapter<T> delegate;

	public NullSafeAdapter(JsonAdapter<T> delegate) {
		this.delegate = delegate;
	}

	@Override
	public T fromJson(JsonReader reader) throws IOException {
		if (reader.peek() == JsonReader.Token.NULL) {
			// nextNull consumes the null token so the reader moves on to the next value.
			return reader.nextNull();
		}
		return delegate.fromJson(reader);
	}

	@Override
	public void toJson(JsonWriter writer, T value) throws IOException {
		if (value == null) {
			writer.nullValue();
		} else {
			delegate.toJson(writer, value);
		}
	}

	@Override
	public String toString() {
		return delegate + ".nullSafe()";
	}
}
