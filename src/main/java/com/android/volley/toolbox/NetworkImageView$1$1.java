/*
 * A Runnable that replays an image result into the enclosing listener later, passing false so the
 * result is applied rather than posted again.
 */
package com.android.volley.toolbox;

class NetworkImageView$1$1 implements Runnable {
    final NetworkImageView$1 this$0;
    final ImageResult val$result;

    NetworkImageView$1$1(NetworkImageView$1 networkImageView$1, ImageResult imageResult) {
        this.this$0 = networkImageView$1;
        this.val$result = imageResult;
    }

    public void run() {
        this.this$0.onResponse(this.val$result, false);
    }
}
