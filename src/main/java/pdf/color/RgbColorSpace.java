/*
 * Singleton for the DeviceRGB space, which has three components.
 */
package pdf.color;

import com.tom_roush.pdfbox.cos.COSName;

public final class RgbColorSpace extends NamedColorSpace {
    public static final RgbColorSpace INSTANCE = new RgbColorSpace();

    /**
     * All-zero fallback color, created during the singleton's own construction, with this space
     * deciding how many components it keeps.
     */
    private final ColorValue colorValue = new ColorValue(new float[]{0, 0, 0}, this);

    private RgbColorSpace() {
    }

    @Override
    public String getName() {
        return COSName.DEVICERGB.getName();
    }

    @Override
    public int getComponentCount() {
        return 3;
    }

    public float[] normalizeComponents(final float[] components) {
        // A length-3 array is returned as is, not copied, and any other length yields a fresh {0,
        // 0, 0}.
        if (components.length == 3) {
            return components;
        }
        return colorValue.getComponents();
    }
}
