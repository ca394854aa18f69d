/*
 * Assigns FinancesFragment's view fields from the views found by id under a given root, and clears
 * them again on unbind. The constructor looks up every required view, casting to ProgressBar or
 * TextView where the field is narrower than View.
 */
package com.cyridor.driver.app.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.cyridor.dispatch.R;

public class FinancesFragment_ViewBinding implements Unbinder
{
    private FinancesFragment target;

    public FinancesFragment_ViewBinding(FinancesFragment target, View source)
    {
        this.target = target;

        // Each lookup fails with an exception naming the field, through the description string,
        // when the id is missing from the layout.
        target.mRefreshProgress = Utils.findRequiredViewAsType(source, R.id.fragment_finances_bank_account_refresh_progress, "field 'mRefreshProgress'", ProgressBar.class);
        target.mBankAccount = Utils.findRequiredView(source, R.id.fragment_finances_bank_account, "field 'mBankAccount'");
        target.mCurrency = Utils.findRequiredViewAsType(source, R.id.fragment_finances_text_currency, "field 'mCurrency'", TextView.class);
        target.mBalance = Utils.findRequiredViewAsType(source, R.id.fragment_finances_text_balance, "field 'mBalance'", TextView.class);
        target.mSufficient = Utils.findRequiredView(source, R.id.fragment_finances_sufficient, "field 'mSufficient'");
        target.mInsufficient = Utils.findRequiredView(source, R.id.fragment_finances_insufficient, "field 'mInsufficient'");
        target.mLowFunds = Utils.findRequiredView(source, R.id.fragment_finances_low_funds, "field 'mLowFunds'");
        target.mOverdraw = Utils.findRequiredView(source, R.id.fragment_finances_overdraw, "field 'mOverdraw'");
        target.mTransactions = Utils.findRequiredView(source, R.id.fragment_finances_menu_item_transactions, "field 'mTransactions'");
        target.mAddFunds = Utils.findRequiredView(source, R.id.fragment_finances_menu_item_add_funds, "field 'mAddFunds'");
        target.mCards = Utils.findRequiredView(source, R.id.fragment_finances_menu_item_cards, "field 'mCards'");
    }

    @Override
    public void unbind() {
        FinancesFragment target = this.target;
        // Unbinding twice throws, since the target reference is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the fragment's references to the view hierarchy.
        target.mRefreshProgress = null;
        target.mBankAccount = null;
        target.mCurrency = null;
        target.mBalance = null;
        target.mSufficient = null;
        target.mInsufficient = null;
        target.mLowFunds = null;
        target.mOverdraw = null;
        target.mTransactions = null;
        target.mAddFunds = null;
        target.mCards = null;
    }
}
