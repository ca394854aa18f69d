/*
 * Immutable color made of float components tied to a color space. The constructor copies the input
 * array, and getComponents returns a copy sized to the space's component count, so callers cannot
 * change the stored values. toCosArray writes the components into a new PDF array.
 */
package pdf.color;

import java.util.Arrays;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSName;

public final class ColorValue {
    private final float[] components;
    private final COSName patternName;
    private final ColorSpaceBase colorSpace;

    public ColorValue(final float[] components, final ColorSpaceBase colorSpaceBase) {
        this.components = components.clone();
        this.patternName = null;
        this.colorSpace = colorSpaceBase;
    }

    public float[] getComponents() {
        if (colorSpace == null) {
            return components.clone();
        }
        // copyOf pads with zeros or truncates: components {1, 0.5} in a 3-component space give {1,
        // 0.5, 0}.
        return Arrays.copyOf(components, colorSpace.getComponentCount());
    }

    public COSArray toCosArray() {
        COSArray array = new COSArray();
        array.setFloatArray(components);
        // The only constructor sets patternName to null, so the array holds just the components.
        if (patternName != null) {
            array.add(patternName);
        }
        return array;
    }

    @Override
    public String toString() {
        return "PDColor{" + "components=" + Arrays.toString(components) + ", patternName=" + patternName + '}';
    }
}
