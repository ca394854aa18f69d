/*
 * Presents a slice of a shared byte array as one BER element: its tag, class and declared length,
 * plus the offset and size of its content. The content is never copied. String conversion, indexed
 * access, iteration and nested parsing all read the same window, bytes[offset] through
 * bytes[offset + size - 1].
 */
package asn1;

import java.nio.charset.Charset;
import java.util.Iterator;

public final class BerPrimitiveElement implements BerElement {

  public final long tag;
  public final int tagClass;
  public final long contentLength;
  public final byte[] bytes;
  public final int offset;
  public final int size;

  public BerPrimitiveElement(long tag, int tagClass, long contentLength,
                             byte[] bytes, int offset, int size) {
    this.tag = tag;
    this.tagClass = tagClass;
    this.contentLength = contentLength;
    this.bytes = bytes;
    this.offset = offset;
    this.size = size;
  }

  @Override
  public String asString(Charset charset) {
    return new String(bytes, offset, size, charset);
  }

  @Override
  public long getContentLength() {
    return contentLength;
  }

  @Override
  public byte get(int index) {
    // Index 0 is the first content byte, bytes[offset].
    return bytes[offset + index];
  }

  @Override
  public int getSize() {
    return size;
  }

  @Override
  public long getTag() {
    return tag;
  }

  @Override
  public Iterator<Byte> iterator() {
    return new ByteIterator();
  }

  @Override
  public BerParser read() {
    // Parses the content bytes as a nested run of elements, using the same offset and size as this
    // element's window.
    return BerParser.Factory.create(bytes, offset, size);
  }

  /**
   * Each iterator() call returns a fresh iterator starting at index 0. hasNext stops it after size
   * bytes, and remove always throws.
   */
  public final class ByteIterator implements Iterator<Byte>, kotlin.jvm.internal.markers.KMappedMarker {

    public int index;

    @Override
    public Byte next() {

      return bytes[(offset + index++)];
    }

    @Override
    public boolean hasNext() {
      return index < size;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
  }

}
