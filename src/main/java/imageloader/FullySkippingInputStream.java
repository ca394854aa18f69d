/*
 * Overrides skip so it keeps skipping until len bytes are consumed or the stream ends. When the
 * wrapped skip makes no progress, it reads one byte to tell a stall from end of stream.
 */
package imageloader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FullySkippingInputStream extends FilterInputStream {

    public FullySkippingInputStream(InputStream s) {
        super(s);
    }

    @Override
    public long skip(long len) throws IOException {
        long skipped = 0;
        while (skipped < len) {
            long n = in.skip(len - skipped);
            // A skip of zero is ambiguous, so one read settles it. -1 means the stream is at its
            // end; otherwise that byte counts as skipped.
            if (n == 0) {
                if (read() < 0) {
                    break;
                }
                n = 1; // one byte read so one byte skipped
            }
            skipped += n;
        }
        return skipped;
    }
}
