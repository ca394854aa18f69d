package app.camera;

import com.google.zxing.Result;

/**
 * A code decoded from a camera preview frame.
 */
public class CaptureResult {
    private final Result result;

    public CaptureResult(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    public String getText() {
        return result.getText();
    }
}
