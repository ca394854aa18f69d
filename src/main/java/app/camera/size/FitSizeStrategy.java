package app.camera.size;

import android.graphics.Rect;

import app.camera.Size;

public class FitSizeStrategy extends SizeStrategy {

    /**
     * Folds a ratio to at least 1 so undersizing and oversizing count alike: 0.5 and 2 both become
     * 2.
     */
    private static float foldRatio(float ratio) {
        return ratio < 1.0f ? 1.0f / ratio : ratio;
    }

    @Override
    protected float scoreSize(Size size, Size viewFinderSize) {
        if (size.width > 0 && size.height > 0) {

            // Calculate how much each edge length differs from the viewfinder.
            float upsizeRatioP = size.width * 1.0f / viewFinderSize.width;
            float upsizeRatioQ = size.height * 1.0f / viewFinderSize.height;
            upsizeRatioP = foldRatio(upsizeRatioP);
            upsizeRatioQ = foldRatio(upsizeRatioQ);
            // Worked: 1280x720 for a 1920x1080 viewfinder folds both ratios to 1.5, giving 1/2.25
            // ≈ 0.44; equal aspect ratios leave it unchanged.
            float upsizeRatioScore = 1.0f / upsizeRatioP / upsizeRatioQ;

            // Calculate aspect ratio score.
            float upsizeAreaScore = size.width * 1.0f / size.height;
            upsizeAreaScore = upsizeAreaScore / (viewFinderSize.width * 1.0f / viewFinderSize.height);

            // Combined score is the upsizing score times the inverse cube of the aspect ratio difference.
            upsizeAreaScore = foldRatio(upsizeAreaScore);

            return upsizeRatioScore * (1.0f / upsizeAreaScore / upsizeAreaScore / upsizeAreaScore);
        } else {
            return 0.0f;
        }
    }

    @Override
    public Rect computeFramingRect(Size previewSize, Size viewFinderSize) {
        // The framing rect is always the full viewfinder, whatever the preview size.
        return new Rect(0, 0, viewFinderSize.width, viewFinderSize.height);
    }
}
