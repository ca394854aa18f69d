/*
 * Relays an account-link result to AddAccountFragment: failure shows the message and re-enables
 * submit, while success closes the link screen and resumes payment in the add-payment screen.
 */
package app.payment.cashier;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import accounts.AccountLinker;

class AccountLinkCallback implements AccountLinker.AccountLinkListener {
    final AddAccountFragment fragment;

    AccountLinkCallback(AddAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(String error) {
        fragment.showError(error);
        fragment.setSubmitEnabled(true);
    }

    @Override
    public void onSuccess() {
        // Posted to the fragment's handler so the fragment-manager calls run on that handler's
        // thread, not on the thread that reported success.
        fragment.handler.post(() -> {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                FragmentManager manager = activity.getSupportFragmentManager();
                manager.popBackStack();

                // Continue with the customer account payment in the add payment screen
                AddPaymentFragment addPaymentFragment = (AddPaymentFragment) manager.findFragmentByTag("CashierPayAddPaymentFragment");
                if (addPaymentFragment != null)
                {
                    // Type 10 matches none of the special cases in selectPaymentChoice, so it asks
                    // for an amount and then checks the customer account.
                    addPaymentFragment.selectPaymentChoice(10);
                }
            }
        });
    }
}
