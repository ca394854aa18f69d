/*
 * Reads BER tag-length-value elements one at a time from a byte array, starting at start. next
 * reads a tag, then a length, checks that the content fits before start + limit, wraps the content
 * as an element and moves position past it. It returns null once position reaches that end.
 * position is the only mutable state, so the reader works in a single forward pass.
 */
package asn1;

import java.io.IOException;

import kotlin.Triple;

public final class BerReader implements BerParser {

  public final byte[] data;
  public final int start;
  public final int limit;

  public int position;

  public BerReader(byte[] data, int start, int limit) {
    this.data = data;
    this.start = start;
    this.limit = limit;
    this.position = start;
  }

  /**
   * Short form: when the high bit is clear, the low 7 bits are the length, so 0x05 gives 5. Long
   * form: those bits count the bytes that follow, so 0x82 0x01 0x00 gives count 2 and v = 0x0100 =
   * 256. Any value above 0xFFFF throws.
   */
  public final int readLength() throws IOException {
    // The byte is sign-extended into the long, but only bits 0x80 and 0x7f are tested, so 0x82
    // still yields the flag and a count of 2.
    long length = data[position++];
    long count = (length & 0x7fL);

    if ((length & 0x80L) != 0x80L)
      return (int) count;

    // Long form: the low bits give the number of following length bytes
    long v = 0;

    for (; count > 0; --count) {
      long h = (long) data[position++];

      v = (v << 8) | (h & 0xffL);

      if (v > 0xffffL)
        throw new IOException("Length is too big");
    }

    return (int) v;
  }

  /**
   * Returns the tag number, the top three bits of the first byte as the class, and the raw tag
   * bytes packed into a long. For example, 0x30 gives (16, 1, 0x30). For 0x1f 0x81 0x01, the 7-bit
   * groups give 129 and the raw value 0x1f8101.
   */
  public final Triple<Long, Integer, Long> readTag() throws IOException {
    long t = 0;
    int clazz = (data[position] & 0xe0) >> 5;
    Long tag_part = null;

    t = (data[position++] & 0xffL);

    if ((t & 0x1fL) != 0x1fL) {
      tag_part = t;
    }

    if (tag_part != null) {
      return new Triple<Long, Integer, Long>((tag_part & 0x1fL), clazz, t);
    }

    long length = 0;

    for (; ; ) {
      long h = (long) data[position++];

      t = (t << 8) | (h & 0xffL);
      length = (length << 7) | (h & 0x7fL);

      if (length > 0xffffffffL)
        throw new IOException("Tag value is bigger than 4 bytes");

      if ((h & 0x80L) != 0x80L)
        break;
    }

    return new Triple<Long, Integer, Long>(length, clazz, t);
  }

  @Override
  public BerElement next() {
    try {
      if (position >= (start + limit))
        return null;

      Triple<Long, Integer, Long> tag_info = readTag();
      int length = readLength();

      // This keeps the content inside the window, so an element whose declared length runs past
      // start + limit is rejected before any element is built.
      if (length > (start + limit) - position)
        throw new IOException("Tag [" + tag_info + "] value size is bigger than buffer");

      BerElement e = BerElement.Factory.create(tag_info.getFirst(), tag_info.getSecond(),
              tag_info.getThird(), data, position, length);

      position += length;
      return e;
    } catch (Throwable t) {
      // Any failure is rethrown unwrapped and unchecked. That includes the IOExceptions above and
      // an index error when the array ends mid-element.
      throw sneakyThrow(t);
    }
  }

  // Rethrows any throwable, checked or not, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
