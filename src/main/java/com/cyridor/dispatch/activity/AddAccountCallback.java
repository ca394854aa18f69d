/*
 * Relays account-link results to AddAccountToJobActivity: errors go to showError, and success
 * finishes the activity through its handler.
 */
package com.cyridor.dispatch.activity;

import accounts.AccountLinker;

class AddAccountCallback implements AccountLinker.AccountLinkListener {
    final AddAccountToJobActivity activity;
    AddAccountCallback(AddAccountToJobActivity activity) { this.activity = activity; }
    @Override
    public void onError(String msg) { activity.showError(msg); }
    @Override
    public void onSuccess() { activity.handler.post(() -> activity.finish()); }
}
