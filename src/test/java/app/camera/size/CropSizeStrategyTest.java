/*
 * Checks how the crop and fit strategies choose a camera preview size for a 1080x1920 viewfinder
 * and where each places its framing rectangle.
 */
package app.camera.size;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.camera.Size;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropSizeStrategyTest {

    private final Size viewFinder = new Size(1080, 1920);

    @Test
    public void prefersThePreviewThatCoversTheViewfinderWithLeastScaling() {
        // Among a smaller preview, a zero size and a double-size preview, the exact 1080x1920
        // match is chosen.
        Size best = new CropSizeStrategy().getBestSize(new ArrayList<>(Arrays.asList(
                new Size(480, 640), new Size(1080, 1920), new Size(2160, 3840), new Size(0, 0))), viewFinder);

        assertEquals(1080, best.width);
        assertEquals(1920, best.height);
    }

    @Test
    public void prefersAnExactAspectMatchOverAPreviewThatMustBeCropped() {
        Size best = new CropSizeStrategy().getBestSize(new ArrayList<>(Arrays.asList(
                new Size(1080, 2160), new Size(1080, 1920))), viewFinder);

        assertEquals(1920, best.height);
    }

    @Test
    public void framingRectCentresTheCroppedPreview() {
        Rect rect = new CropSizeStrategy().computeFramingRect(new Size(1080, 2160), viewFinder);

        // The 1080x2160 preview is 240 pixels taller than the viewfinder; centring it leaves 120
        // above and below, so top is -120 and bottom 2040.
        assertEquals(new Rect(0, -120, 1080, 2040), rect);
    }

    @Test
    public void fitStrategyFramesTheWholeViewfinder() {
        // The fit strategy frames the whole viewfinder whatever the preview's size.
        assertEquals(new Rect(0, 0, 1080, 1920), new FitSizeStrategy().computeFramingRect(new Size(640, 480), viewFinder));
    }
}
