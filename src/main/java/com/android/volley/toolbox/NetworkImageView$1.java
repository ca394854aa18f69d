/*
 * An image listener bound to a NetworkImageView: a result is shown as its bitmap, or as the
 * default image when it has none, and an error is shown as the error image.
 */
package com.android.volley.toolbox;

import com.android.volley.ResponseError;

class NetworkImageView$1 implements ImageListener {
    final NetworkImageView this$0;
    final boolean val$postToLayout;

    NetworkImageView$1(NetworkImageView networkImageView, boolean z) {
        this.this$0 = networkImageView;
        this.val$postToLayout = z;
    }

    public void onResponse(ImageResult result, boolean isImmediate) {
        // An immediate result with postToLayout set is deferred through post; the rerun passes
        // isImmediate as false, so it reaches the bitmap branches instead of looping.
        if (isImmediate && this.val$postToLayout) {
            this.this$0.post(new NetworkImageView$1$1(this, result));
        } else if (result.b() != null) {
            this.this$0.setImageBitmap(result.b());
        } else if (this.this$0.mDefaultImageId != 0) {
            this.this$0.setImageResource(this.this$0.mDefaultImageId);
        }
    }

    public void onErrorResponse(ResponseError error) {
        if (this.this$0.mErrorImageId != 0) {
            this.this$0.setImageResource(this.this$0.mErrorImageId);
        }
    }
}
