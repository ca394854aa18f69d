package com.fenvevo.merchant;

/**
 * Login outcome callback; AdyenLibManager.login only ever calls onError.
 */
public interface AdyenLibManager$LoginCompleteListener {
    void onError();

    void onSuccess();
}
