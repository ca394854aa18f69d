package app.xref;

import app.pdf.cos.a_2;
import app.pdf.cos.b_2;
import app.pdf.cos.d_2;
import app.pdf.cos.e_2;
import app.pdf.cos.h_2;
import app.pdf.cos.i_2;
import app.pdf.cos.o_2;
import wh.c_2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Builds a PDF cross-reference stream. Entries are kept in a map sorted by object number, so rows
 * come out in the same ascending order as the subsection list.
 */
public class XrefStreamWriter {

    private final o_2 document;
    private final Map<Long, Object> entries;
    private final Set<Long> objectNumbers;
    /**
     * -1 means unset; finish() throws until setSize has been called.
     */
    private long size = -1;

    public XrefStreamWriter(e_2 document) {
        this.document = document.t();
        this.entries = new TreeMap<>();
        this.objectNumbers = new TreeSet<>();
    }

    /**
     * Returns flat start,count pairs for runs of consecutive object numbers. Example: numbers
     * 0,1,2,5,6 give [0, 3, 5, 2]. Object 0 is always present, so the list is never empty and the
     * final pair is never null.
     */
    private List<Long> subsectionRanges() {
        List<Long> ranges = new LinkedList<>();
        Set<Long> numbers = new TreeSet<>();

        // object 0 is always included
        numbers.add(0L);
        // add every object that we have xrefs for
        numbers.addAll(objectNumbers);

        Long subsectionStart = null;
        Long subsectionSize = null;

        for (Long number : numbers) {
            if (subsectionStart == null) {
                subsectionStart = number;
                subsectionSize = 1L;
            }

            // keep adding objects to the subsection if they are contiguous
            if (subsectionStart + subsectionSize == number) {
                subsectionSize += 1;
            }

            // if there is a gap, mark the end of the subsection
            if (subsectionStart + subsectionSize < number) {
                ranges.add(subsectionStart);
                ranges.add(subsectionSize);
                subsectionStart = number;
                subsectionSize = 1L;
            }
        }

        // add final subsection
        ranges.add(subsectionStart);
        ranges.add(subsectionSize);
        return ranges;
    }

    /**
     * Returns, per column, the fewest bytes that hold the largest value seen. Example: a largest
     * offset of 70000 needs three bytes, since shifting right by 8 reaches zero after three steps.
     * A column whose values are all zero gets width 0.
     */
    private int[] fieldWidths() {
        // field1: entry type
        // field2 and field3: values depending on the entry type
        long[] fieldWidths = new long[3];
        // the free entry for object 0 is written with generation number 65535
        fieldWidths[2] = 65535;

        for (Object entry : entries.values()) {
            if (entry instanceof FreeEntry) {
                FreeEntry freeEntry = (FreeEntry) entry;

                // Field1 is set to 0 (free)
                fieldWidths[0] = Math.max(fieldWidths[0], 0);
                // Field2 is set to the object number
                fieldWidths[1] = Math.max(fieldWidths[1], freeEntry.number);
                // Field3 is set to the generation number
                fieldWidths[2] = Math.max(fieldWidths[2], freeEntry.generation);

            } else if (entry instanceof UncompressedEntry) {
                UncompressedEntry uncompressedEntry = (UncompressedEntry) entry;

                // Field1 is set to 1 (uncompressed)
                fieldWidths[0] = Math.max(fieldWidths[0], 1);
                // Field2 is set to the byte offset
                fieldWidths[1] = Math.max(fieldWidths[1], uncompressedEntry.offset);
                // Field3 is set to the generation number
                fieldWidths[2] = Math.max(fieldWidths[2], uncompressedEntry.generation);

            } else if (entry instanceof CompressedEntry) {
                CompressedEntry compressedEntry = (CompressedEntry) entry;

                // Field1 is set to 2 (compressed)
                fieldWidths[0] = Math.max(fieldWidths[0], 2);
                // Field2 is set to the object number of the stream
                fieldWidths[1] = Math.max(fieldWidths[1], compressedEntry.streamNumber);
                // Field3 is set to the index of the object in the stream
                fieldWidths[2] = Math.max(fieldWidths[2], compressedEntry.index);

            } else {
                throw new RuntimeException("unexpected reference type");
            }
        }

        // convert the maximum values per field into field lengths in bytes
        int[] fieldLengths = new int[3];
        for (int i = 0; i < 3; ++i) {
            while (fieldWidths[i] > 0) {
                fieldLengths[i] += 1;
                fieldWidths[i] = fieldWidths[i] >> 8;
            }
        }

        return fieldLengths;
    }

    /**
     * Writes the low width bytes of value, most significant first; higher bytes are dropped.
     * Example: 258 with width 3 gives 00 01 02. Width 0 writes nothing.
     */
    private void writeField(OutputStream out, long value, int width) throws IOException {
        byte[] buffer = new byte[width];
        for (int i = 0; i < buffer.length; ++i) {
            buffer[i] = (byte) (value & 0xFF);
            value = value >> 8;
        }
        for (int i = 0; i < buffer.length; ++i) {
            out.write(buffer[buffer.length - i - 1]);
        }
    }

    /**
     * Rows must follow the order of subsectionRanges: object 0 first, then entries by ascending
     * object number.
     */
    private void writeEntries(OutputStream out, int[] fieldWidths) throws IOException {

        // write the free entry for object 0
        writeField(out, 0, fieldWidths[0]);
        writeField(out, 0, fieldWidths[1]);
        // generation number 65535
        writeField(out, 65535, fieldWidths[2]);

        for (Object entry : entries.values()) {
            if (entry instanceof FreeEntry) {
                FreeEntry freeEntry = (FreeEntry) entry;
                // field1 is set to 0
                writeField(out, 0, fieldWidths[0]);
                // field2 is set to the object number
                writeField(out, freeEntry.number, fieldWidths[1]);
                // field3 is set to the generation number
                writeField(out, freeEntry.generation, fieldWidths[2]);

            } else if (entry instanceof UncompressedEntry) {
                UncompressedEntry uncompressedEntry = (UncompressedEntry) entry;
                // field1 is set to 1
                writeField(out, 1, fieldWidths[0]);
                // field2 is set to the file offset in bytes
                writeField(out, uncompressedEntry.offset, fieldWidths[1]);
                // field3 is set to the generation number
                writeField(out, uncompressedEntry.generation, fieldWidths[2]);

            } else if (entry instanceof CompressedEntry) {
                CompressedEntry compressedEntry = (CompressedEntry) entry;
                // field1 is set to 2
                writeField(out, 2, fieldWidths[0]);
                // field2 is set to the object number of the object stream
                writeField(out, compressedEntry.streamNumber, fieldWidths[1]);
                // field3 is set to the index of the object inside the stream
                writeField(out, compressedEntry.index, fieldWidths[2]);

            } else {
                throw new RuntimeException("unexpected reference type");

            }
        }
    }

    /**
     * Only the free flag decides the row type. A second entry with the same object number replaces
     * the first, and the number is counted once.
     */
    public void addEntry(c_2 entry) {
        objectNumbers.add(entry.c().d());
        if (entry.f()) {
            FreeEntry freeEntry = new FreeEntry();
            freeEntry.generation = entry.c().c();
            freeEntry.number = entry.c().d();
            entries.put(freeEntry.number, freeEntry);

        } else {
            UncompressedEntry uncompressedEntry = new UncompressedEntry();
            uncompressedEntry.generation = entry.c().c();
            uncompressedEntry.offset = entry.e();
            entries.put(entry.c().d(), uncompressedEntry);
        }
    }

    public void copyTrailerEntries(d_2 trailer) {
        for (Map.Entry<i_2, b_2> e : trailer.Y()) {
            i_2 key = e.getKey();
            // only these trailer entries are copied into the stream dictionary
            if (i_2.M4.equals(key) || i_2.P7.equals(key) || i_2.u3.equals(key) || i_2.A4.equals(key) || i_2.j7.equals(key)) {
                document.U1(key, e.getValue());
            }
        }
    }

    /**
     * Index and W are derived from the same entries that writeEntries then writes in this call, so
     * the dictionary and the rows agree.
     */
    public o_2 finish() throws IOException {
        document.U1(i_2.q9, i_2.aa);

        if ( size == -1 ) throw new IllegalArgumentException("size is not set in xrefstream");
        document.W1(i_2.j8, size);

        List<Long> subsections = subsectionRanges();
        a_2 indezies = new a_2();
        for ( Long subsection : subsections ) indezies.D(h_2.Y(subsection));
        document.U1(i_2.K4, indezies);

        int[] widths = fieldWidths();
        a_2 warray = new a_2();
        for ( int width : widths ) warray.D(h_2.Y(width));
        document.U1(i_2.P9, warray);

        OutputStream xrefStream = document.g2(i_2.Q3);
        writeEntries(xrefStream, widths);
        xrefStream.flush();
        xrefStream.close();

        // flag every entry except the excluded trailer keys
        for (i_2 name : document.K1()) {
            if (!i_2.P7.equals(name) && !i_2.M4.equals(name) && !i_2.j7.equals(name) && !i_2.u3.equals(name))
                document.o0(name).s(true);
        }

        return document;
    }

    public void setSize(long size) {
        this.size = size;
    }

    static class FreeEntry {
        long number;
        int generation;
    }

    static class UncompressedEntry {
        long offset;
        int generation;
    }

    @SuppressWarnings("unused")
    static class CompressedEntry {
        long streamNumber;
        long index;
    }
}
