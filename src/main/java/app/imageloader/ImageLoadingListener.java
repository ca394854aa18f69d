/*
 * Callbacks for the stages of loading one image: start, failure with a reason, completion with the
 * resulting bitmap, and cancellation, each given the image URI and the target view.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import imageloader.LoadFailure;

/**
 * Listener for image loading process.
 */
public interface ImageLoadingListener
{
    public void onLoadingStarted(String imageUri, View view);

    public void onLoadingFailed(String imageUri, View view, LoadFailure failureReason);

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    public void onLoadingCancelled(String imageUri, View view);
}
