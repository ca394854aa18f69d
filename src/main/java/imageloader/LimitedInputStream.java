/*
 * Passes every read, skip, mark, reset and close straight to the wrapped stream. Only available()
 * differs: it returns the limit given to the constructor. The limit affects nothing else, so reads
 * and skips are not counted against it.
 */
package imageloader;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream {
    private final InputStream wrapped;
    private final int limit;

    public LimitedInputStream(InputStream wrapped, int limit) {
        this.wrapped = wrapped;
        this.limit = limit;
    }

    @Override
    public int read() throws IOException {
        return wrapped.read();
    }

    @Override
    public void reset() throws IOException {
        wrapped.reset();
    }

    @Override
    public int available() {
        // Returns the same constructor value on every call; it does not change as bytes are read.
        return limit;
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }

    @Override
    public long skip(long n) throws IOException {
        return wrapped.skip(n);
    }

    @Override
    public int read(byte[] data) throws IOException {
        return wrapped.read(data);
    }

    @Override
    public int read(byte[] data, int offset, int length) throws IOException {
        return wrapped.read(data, offset, length);
    }

    @Override
    public void mark(int readlimit) {
        wrapped.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }
}
