package app.camera.size;

import android.graphics.Rect;
import android.util.Log;

import app.camera.Size;

/**
 * Scores preview sizes for a preview that is scaled to cover the viewfinder and then cropped.
 */
public class CropSizeStrategy extends SizeStrategy {
    private static final String TAG2 = "i";

    @Override
    protected float scoreSize(Size size, Size viewFinderSize) {
        // Non-positive preview dimensions score 0, so they sort after every positive score.
        if (size.width > 0 && size.height > 0) {
            final Size scaledPreviewSize = size.scaleCrop(viewFinderSize);

            // Ratio between the scaled and the original preview width.
            float cropScoreX = 1.0f * scaledPreviewSize.width / size.width;

            // Upscaling ratios above 1 are inverted with a 1.1 exponent, so 2.0 scores (1/2)^1.1 ≈
            // 0.47, slightly below a plain 0.5.
            if (cropScoreX > 1.0f)
                cropScoreX = (float) Math.pow(1.0f / cropScoreX, 1.1);

            // Calculate how much each edge length of the scaled preview differs from the viewfinder.
            float upsizeRatioP = 1.0f * viewFinderSize.width / scaledPreviewSize.width;
            float upsizeRatioQ = 1.0f * viewFinderSize.height / scaledPreviewSize.height;
            // Worked: a 1080x1920 viewfinder and a 1080x2160 scaled preview give 1.0 x 0.889 =
            // 0.889, inverted to 1.125, for an upsize score of about 0.70.
            float upsizeRatio = 1.0f / (upsizeRatioP * upsizeRatioQ);
            float upsizeRatioScore = 1.0f / upsizeRatio / upsizeRatio / upsizeRatio;

            // Combined score is the crop score times the inverse cube of the upsize ratio.
            return cropScoreX * upsizeRatioScore;
        } else {
            return 0.0f;
        }
    }

    @Override
    public Rect computeFramingRect(Size previewSize, Size viewFinderSize) {
        final Size scaledPreviewSize = previewSize.scaleCrop(viewFinderSize);
        Log.i(TAG2, "Preview: " + previewSize + "; Scaled: " + scaledPreviewSize
                + "; Want: " + viewFinderSize);

        // Centers the scaled preview on the viewfinder: 1080x2160 over 1080x1920 gives dy 120 and
        // Rect(0, -120, 1080, 2040). Odd differences truncate.
        final int dx = (scaledPreviewSize.width - viewFinderSize.width) / 2;
        final int dy = (scaledPreviewSize.height - viewFinderSize.height) / 2;
        return new Rect(-dx, -dy, scaledPreviewSize.width - dx, scaledPreviewSize.height - dy);
    }
}
