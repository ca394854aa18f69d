package app.pdf.cos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class COSArrayTest {

    /** Numbers count, also behind a reference; anything else, null included, gives 0. */
    @Test
    public void toFloatArrayFollowsReferencesAndZeroesTheRest() {
        COSArray array = new COSArray();
        array.addBase(new COSFloat(1.5f));
        array.addBase(new COSObject(new COSFloat(2.5f)));
        array.addBase(new COSString("x"));
        array.addBase(COSNull.NULL);

        assertArrayEquals(new float[] {1.5f, 2.5f, 0f, 0f}, array.toFloatArray(), 0f);
    }

    /** getInt reads a number stored in place only; a reference, or an index past the end, gives the default. */
    @Test
    public void getIntDoesNotFollowReferences() {
        COSArray array = new COSArray();
        array.setFloats(new float[] {7.9f});
        array.addBase(new COSObject(new COSFloat(3f)));

        assertEquals(7, array.getInt(0));
        assertEquals(-1, array.getInt(1));
        assertEquals(5, array.getIntOrDefault(2, 5));
        assertNull(new COSArray().getString(0));
    }
}
