/*
 * An injectable manager whose login reports failure to its listener on every call; the signature
 * and paired-device methods have empty bodies.
 */
package com.fenvevo.merchant;

import android.graphics.Bitmap;

import com.fenvevo.adyen.AdyenCredentials;

import javax.inject.Inject;

import org.b.AdyenSignature;

public class AdyenLibManager {

    @Inject
    public AdyenLibManager() {
    }


    public void login(AdyenCredentials adyenCredentials, final LoginCompleteListener listener) {

        // The listener is called before login returns, and onSuccess is never reached from here.
        listener.onError();
    }

    public void finalizeSignature(Bitmap resultBitmap, AdyenSignature signature) {

    }

    public void abortSignature() {

    }

    public void clearPairedMiuraDevices() {

    }

    public interface LoginCompleteListener {
        void onError();

        void onSuccess();
    }
}
